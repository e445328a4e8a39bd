/*
 * Handles messages for the intro screen. The high bits of what choose a group: load progress and
 * completion, a one-shot sound, pausing music, or button actions that leave the intro or step the
 * cinema through its phases. The groups are tested in order, so the first flag that matches wins.
 * Any code with 0x10000000 set is dropped.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.xui.achieve.IntroPanel;

final class IntroHandler extends Handler
{
	
	final IntroScreen screen;

	IntroHandler(IntroScreen screen)
	{
		this.screen = screen;
	}

	@Override
	 public final void handleMessage(Message message)
    {
		if((message.what & 0x10000000) != 0x10000000){
	    if((message.what & 0x1000000) == 0x1000000){
	    	int act = message.what - 0x1000000;
	    	if(act == 7){
		    	// obj must be an Integer here, or the cast fails.
		    	int progress = (Integer)message.obj;
		    	IntroPanel dlg = (IntroPanel)screen.ui.getLoop().getScreen();
		    	dlg.setProgress(progress);
	    	}
	    	else if(act == 8){
				IntroPanel dlg = (IntroPanel)screen.ui.getLoop().getScreen();
				dlg.onLoaded();
	    		// Touch input is turned on only after the panel reports loading done.
	    		screen.ui.setTouchEnabled(true);
				System.gc();
			}
	    }
	    else if((message.what & 0x2000000) == 0x2000000){
	   	  	    	 String soundName = (String)message.obj;
						SoundManager.getInstance().playSoundOnce(soundName); 
	   }
	    else if((message.what & 0x4000000) == 0x4000000){
	   	  	    	 String musicName = (String)message.obj;
			 // Only "none", in any case, has an effect; other music names are ignored.
			 if(musicName.equalsIgnoreCase("none")){
				 MusicManager.pause();
			 }
	    }
	    else if((message.what & 0x8000000) == 0x8000000){
			 SoundManager.getInstance().playButtonSound();
			 int action = message.what - 0x8000000;
	    	 // Both action codes lead to the same exit.
	    	 if(action == 1601 || action == 2804){
	    		PlayerProfile player = PlayerProfile.getInstance();
	    		// The first tap marks the opening story as seen and saves it before going on to the
	    		// car select. Later taps go back to the main menu.
	    		if(!player.openingStory){
	    			player.openingStory = true;
	    			player.saveStats(null);
	    		    screen.goToCarSelect();	
	    		}
	    		else{
	    			screen.goToMainMenu();
	    		}
	    	 }
	    	 else if(action == 1605){
	    		// The cinema is stopped and cleared before menu music track 1 starts.
	    		screen.cinema.stopAll();
	    		screen.cinema.clear();
				MusicManager.play(1, true);
	    	 }
	    	 else if(action == 1616){
				// Starts the cinema in phase 1 with camera speed -2 and moves car 5, whose roar
				// plays after 0.2.
				screen.cinema.start();
				screen.cinema.setPhase(1);
				screen.cinema.setCameraSpeed(-2.0f);		 			
				screen.cinema.moveCar(5,-60,3.0f);
				screen.cinema.setCarSpeed(5,1.5f);
	    		
				screen.playSoundDelayed("game_car_roar_1",0.2f); 
	    	 }
	    	 else if(action == 1617){
				// Cars 1, 2 and 3 are moved in turn, and their roars are delayed 1.3, 1.6 and 1.9,
				// so the roars come 0.3 apart.
				screen.cinema.setPhase(4);
	    		screen.cinema.moveCar(1,-20,3.0f);
				screen.cinema.setCarSpeed(1,1.3f);
				screen.playSoundDelayed("game_car_roar_2",1.3f);
				screen.cinema.moveCar(2,-40,6.0f);
				screen.cinema.setCarSpeed(2,1.3f);
				screen.playSoundDelayed("game_car_roar_2",1.6f);
				screen.cinema.moveCar(3,-60,4.0f);
				screen.cinema.setCarSpeed(3,1.4f);
				screen.playSoundDelayed("game_car_roar_2",1.9f);
	    	 }
	    	 else if(action == 1618){
				// Phase 3 with the camera speed set to zero.
				screen.cinema.setPhase(3);
				screen.cinema.setCameraSpeed(0.0f);
	    	 }
	    	 else if(action == 1619){
				screen.cinema.setPhase(3);
				screen.cinema.finish();
	    	 }
	    }
		}
    }

}
