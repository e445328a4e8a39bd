package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bridero.speed.car.CarCatalogEntry;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.LevelInfo;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.Analytics;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.achieve.MainScreen;

/**
 * Dispatches messages sent to the game screen. The group is picked by a flag bit in what
 * (0x1000000 game action, 0x2000000 sound, 0x4000000 music, 0x8000000 button, 0x20000000,
 * 0x10000000 delayed event), tested in that order. The flag is subtracted to get the id.
 */
final class GameScreenHandler2 extends Handler
{
	
	final GameScreen	screen;

	GameScreenHandler2(GameScreen screen2)
	{
		this.screen = screen2;
	}

	// handle message from other view
	@Override
     public final void handleMessage(Message type)
     {
		 Message message = type;
		 // Default popup for action 2330 when the item type is neither 2 nor 3.
		 int popupId = 1;
		 // game actions
		 if((message.what & 0x1000000) == 0x1000000){
				int i = message.what - 0x1000000;
				Log.v("parcel", "act" + i);
	    	  if(i == 7){
					// obj must be a non-null Integer here, or unboxing throws.
					int j = (Integer)message.obj;
					((MainScreen)screen.ui.getOverlay().getPanel()).updateHud(j);
				}
				else if(i == 8){
					screen.createEndPanel();
					((MainScreen)screen.ui.getOverlay().getPanel()).hideHud();
					System.gc();
				}
				else if(i == 121){
					((MainScreen)screen.ui.getOverlay().getPanel()).startActivation(0);	
					screen.ui.setTouchEnabled(true);
				}
				else if(i == 122){
					// "name,name2,delay1,delay2" or a plain name
					String name = (String)message.obj;
					String name2;
					// "a,b,0.5,1.2" shows a and b and schedules events 131 and 132 with delays 0.5
					// and 1.2. The text needs four tokens with numeric delays, or this throws.
					if(name.indexOf(',') != -1){
						String[] tokens = name.split(",");
						name = tokens[0];
						name2 = tokens[1];
						float flt2 = Float.parseFloat(tokens[2]);
						float flt3 = Float.parseFloat(tokens[3]);
						screen.postDelayedEvent(131, flt2);
						screen.postDelayedEvent(132, flt3);
					}
					else{
						name2 = null;
					}
					((MainScreen)screen.ui.getOverlay().getPanel()).showNamedMessage(name,name2);
					screen.ui.setTouchEnabled(true);
				}
				else if(i == 123){
					SoundManager.getInstance().playSoundOnce("shop_item");
					((MainScreen)screen.ui.getOverlay().getPanel()).showReward();
					screen.ui.setTouchEnabled(true);
					
				}
				else if(i == 116){
					int j = (Integer)message.obj;
					screen.resumeGame(j);	
					// Resume code 3 also hides the overlay.
					if(j == 3)
						screen.ui.getOverlay().hide();
				}				
				else if(i == 124){
					// Mode 1 reports -1; otherwise the level is reported 1-based, so lastPlayed
					// 0 reports 1.
					Analytics.getInstance().sendRaceStart(screen.gameMode==1?-1:PlayerProfile.getInstance().lastPlayed+1);
				}
				else if(i == 41){
					((MainScreen)screen.ui.getOverlay().getPanel()).playFade(1);
					// Input is locked before the overlay appears.
					screen.gameView.getController().setLocked(true); 
					screen.ui.getOverlay().show();
					screen.ui.setTouchEnabled(true);
				}
				else if(i == 43){
					((MainScreen)screen.ui.getOverlay().getPanel()).playFade(7);
					screen.gameView.getController().setLocked(true); 
					screen.ui.getOverlay().show();
					screen.ui.setTouchEnabled(true);
				}
				else if(i == 44){
					((MainScreen)screen.ui.getOverlay().getPanel()).showDevil();
				}
				else if(i == 45){
					int stageIdx = (Integer)message.obj;
					((MainScreen)screen.ui.getOverlay().getPanel()).showStage(stageIdx);		
				}
				else if(i == 142){
					screen.gameView.pauseGame();
					screen.ui.getOverlay().show();
					((MainScreen)screen.ui.getOverlay().getPanel()).showHintPanel();	
					screen.ui.setTouchEnabled(true);
				}
				
				else if(i == 119 || i == 117 ||
						 i == 118){
					screen.gameView.handleEvent(i);
					
				}
				else if(i == 12){
					CarCatalogEntry carEntry = (CarCatalogEntry)message.obj;
					screen.winGame(carEntry);
				}
				else if(i == 13){
					PlayerProfile.getInstance().markLastPlayedWon();
					Log.v("setlost", "setlost");
					screen.lostGame((CarCatalogEntry)message.obj);					
				}
				else if(i == 15){
					screen.createWastedPanel();	
				}
				else if(i == 98){
					screen.ui.getOverlay().show();
					screen.changeTutorialPos((Integer)message.obj);
				} 
     }
     // sound requests
     else if((message.what & 0x2000000) == 0x2000000){
		 // arg2 > 0 stops the sound and takes precedence over arg1; arg1 > 0 loops it.
		 String soundName = (String)message.obj;
		 boolean bloop = ((message.arg1 > 0));
		 boolean bstop = (message.arg2 > 0);
		 if(bstop){
			 SoundManager.getInstance().stopSound(soundName);
		 }
		 else{
			 SoundManager.getInstance().playSound(soundName, bloop);
		 }
     }
     // music requests
     else if((message.what & 0x4000000) == 0x4000000){
		 String musicName = (String)message.obj;
		 // Names match case-insensitively; unknown names do nothing.
		 if(musicName.equalsIgnoreCase("none")){
			 MusicManager.pause();
		 }
		 else if(musicName.equalsIgnoreCase("game")){
			 int cartrack;
			 // Even levels use track 2 and odd levels use track 3, so level 4 gives 2 and level 5
			 // gives 3.
			 cartrack =  (PlayerProfile.getInstance().lastPlayed % 2 == 0)?2:3;
			 MusicManager.play(cartrack, true);
		 }
		 else if(musicName.equalsIgnoreCase("devil")){
			 MusicManager.play(1, true);
			 // During devil mode only whitelisted sounds play; "devilEnd" lifts this but leaves
			 // the music as it is.
			 SoundManager.getInstance().setWhitelistOnly(true);
			 SoundManager.getInstance().addAllowedSound(null);
		 }
		 else if(musicName.equalsIgnoreCase("devilEnd")){
			 SoundManager.getInstance().setWhitelistOnly(false);
		 }
    }
    // button actions from the panels
    else if((message.what & 0x8000000) == 0x8000000){
    	// Touch is off for every button action. Only branches that call setTouchEnabled(true)
    	// accept input again.
    	screen.ui.setTouchEnabled(false);
		 int action = message.what - 0x8000000;
		 // The devil-mode actions play no click sound.
		 if(action != 2309 &&
			 action != 2310 &&
			 action != 2324 && action != 2311){
			SoundManager.getInstance().playButtonSound(); 
		 }
		 
		 if(action == 2301)
		 {
			 if(screen.gameView != null){
				screen.gameView.resetRace();
				 screen.gameView.resume(); 
				
			  }
		 }
		 else if(action == 2303){
			if(screen.gameMode == 1){
				 screen.gotoNextLevel();
			 }
			else if(screen.gameMode == 0){
				MainScreen dlg = (MainScreen)screen.ui.getOverlay().getPanel();
				// Mode 0 has three outcomes. A win with no stage panel showing opens the next
				// stage, creating the background first once every level is reached. A win with the
				// panel up and every level reached advances. Anything else retries.
				if(screen.gameView.isWon() && !dlg.isStageShowing()){
					screen.ui.setTouchEnabled(true);
					if(PlayerProfile.getInstance().levelProgress == LevelManager.getInstance().levels.size()){
						dlg.createBackground();
					}
					dlg.showNextStage();
				}
				else if(screen.gameView.isWon() && PlayerProfile.getInstance().levelProgress == LevelManager.getInstance().levels.size()){
					screen.gotoNextLevel();
				}
				else{
					screen.retryLevel();
				}						
			}
		 }
		 else if(action == 2316){
			screen.ui.setTouchEnabled(true);
			SoundManager.getInstance().playButtonSound(); 
		 	if(!PlayerProfile.getInstance().isFullActivated())
			{
				Utils.showMessage("暂未开启");
			}
			else{
				MainScreen mainScr = (MainScreen)screen.ui.getOverlay().getPanel();
				mainScr.showTutorial();
			}
		 }
		 else if(action == 2901){
			 screen.ui.setTouchEnabled(true);
			 if(PlayerProfile.isFlag4Set())
			 {
				 screen.confirmLoader();
			 }
			 else
				 screen.createPopup(9);				 
		 }
		 else if(action == 2902){
			 screen.ui.setTouchEnabled(true);
			 MainScreen dlg = (MainScreen)screen.ui.getOverlay().getPanel();
			 dlg.hideTutorial();
		 }
		 else if(action == 3501){
			 screen.ui.setTouchEnabled(true);
			 // Without flag 4, modes 4, 5 and 6 get popups 12, 13 and 14. Other modes get no
			 // popup.
			 if(PlayerProfile.isFlag4Set())
			 {
				 screen.loaderOK(screen.selectedMode); 
			 }
			 else
				 if(screen.selectedMode == 4)
					 screen.createPopup(12);
				 else if(screen.selectedMode == 5)
					 screen.createPopup(13);
				 else if(screen.selectedMode == 6)
					 screen.createPopup(14);
		 
		 }
		 else if(action == 3502){
			 screen.ui.setTouchEnabled(true);
			 MainScreen dlg = (MainScreen)screen.ui.getOverlay().getPanel();
			 dlg.hideLoader();
		 }
		 else if(action == 2302){
			screen.createHelp();
		 }
		 else if(action == 2332){
			if(!PlayerProfile.getInstance().isFullActivated())
			{
				screen.ui.setTouchEnabled(true);
				Utils.showMessage("暂未开启");
			}
			else{
				screen.ui.setTouchEnabled(true);
				MainScreen dlg = (MainScreen)screen.ui.getOverlay().getPanel();
				// selectedMode is stored before the loader opens, because action 3501 reads it
				// later.
				screen.selectedMode = 4;
				dlg.showLoader(screen.selectedMode); 
			}				
		 }
		 else if(action == 2333){
			if(!PlayerProfile.getInstance().isFullActivated())
			{
				screen.ui.setTouchEnabled(true);
			Utils.showMessage("暂未开启");
			}
			else{
				screen.ui.setTouchEnabled(true);
				MainScreen dlg = (MainScreen)screen.ui.getOverlay().getPanel();
				screen.selectedMode = 5;
				dlg.showLoader(screen.selectedMode); 
			}				
		 }
		 else if(action == 2221){
			screen.ui.setTouchEnabled(true);
		 }
		 else if(action == 2307){
		 	screen.ui.setTouchEnabled(true);
		    SoundManager.getInstance().playSoundOnce("purchase_success");
			final LevelInfo curLvl = screen.gameView.getLevel();
			// Reward type 0 only offers activation. Type 1 first turns a guideLoginAward of 0 into
			// 1 and saves it. It then starts activation, or grants free gold when fully activated.
			// Other award values grant nothing.
			if(curLvl.type == 0){
				if(!PlayerProfile.getInstance().isFullActivated())
					screen.createActivation("show");
			}
			else if(curLvl.type == 1){
				PlayerProfile playerProfile = PlayerProfile.getInstance();
				if(playerProfile.guideLoginAward == 0){
					playerProfile.guideLoginAward = 1;
					playerProfile.saveGuide(null);
				}
				if(!PlayerProfile.getInstance().isFullActivated()){
					MainScreen dlg = (MainScreen)screen.ui.getOverlay().getPanel();
					dlg.startActivation(2);
				}
				else if(playerProfile.guideLoginAward == 1){
					screen.freeGoldForGoldgame();
				}
			}
										 
		 }
		 else if(action == 2601){
		 	// A finished race only regains touch. Otherwise the game resumes with touch still off.
		 	if(screen.gameView.isFinished()){
		 		screen.ui.setTouchEnabled(true);
		 	}
		    else
		 		screen.gameView.resume();			 		
		 }
		 else if(action >= 2606 && action <= 2608){
			screen.ui.setTouchEnabled(true);
			// The id is bumped before indexing, so 2606 to 2608 give item indices 1 to 3.
			action++;
			int itemIdx = (action - 2606);
			screen.prepareBuy();
			GameScreen gameScr = screen;
			String[] codes = GameConfig.codeIds;
			String[] orders = GameConfig.orderIds;
			gameScr.buyItem(GameConfig.itemNames[itemIdx], GameConfig.getPriceLabels()[itemIdx], itemIdx, GameConfig.tierCounts[itemIdx]);
		}				
		 else if(action == 3401){
			if(PlayerProfile.isFlag4Set())
	 			screen.buyItems();
	 		else
				screen.createPopup(11);
		 }
		 else if(action == 3402){
			screen.gotoMainMenu();
		 }
		 else if(action >= 2702 && action <= 2704){
			// After the bump, 2702 to 2704 use items 1 to 3.
			action++;
			screen.gameView.useItem(action - 2702, true);
			screen.gameView.resume();
			screen.ui.getOverlay().hide();
		 }
		 else if ( action == 2309){
			screen.playMusic("devil");
			screen.gameView.startDevilMode();
			screen.gameView.setPaused(false);
			screen.ui.setTouchEnabled(true);
		 }
		 else if ( action == 2310){
			screen.gameView.pauseDevilMode();
			screen.gameView.setPaused(true);
		 }
		 else if ( action == 2324){
			screen.ui.getOverlay().hide();
		 }
		 else if ( action == 2311){
			screen.gameView.resumeDevilMode();
			screen.gameView.setPaused(false);
			screen.ui.setTouchEnabled(true);
		 }
		 else if ( action == 2315){
			screen.playMusic("devilEnd");
			screen.gameView.endDevilMode();
		 }
		 else if ( action == 2212){
			LevelInfo curLvl = screen.gameView.getLevel();
		 	SoundManager.getInstance().stopSound(curLvl.script.introSound);
			screen.gameView.resume();
		 }
		 else if(action == 2213){
		 	// The purchasing state decides whether this closes the overlay and resumes or only
		 	// restores touch.
		 	if(screen.purchasing){
				screen.ui.getOverlay().hide();
				screen.gameView.resume();
		 	}
			else{
				screen.ui.setTouchEnabled(true);
			}
		 }
		 else if(action == 2214 || action == 2223){
			PlayerProfile playerProfile = PlayerProfile.getInstance(); 
			// The VIP reward is claimed only while needsRefresh is false. The grid's button
			// sends 2223, which like a repeat 2214 just hides the grid. Each row is {item, count}.
			if(action == 2214 && !playerProfile.needsRefresh){
				playerProfile.addPowerItemBonus();
				SoundManager.getInstance().playSoundOnce("purchase_success");
				MainScreen dlg = (MainScreen)screen.ui.getOverlay().getPanel();
				int[][] itemCounts = new int[3][2];
				itemCounts[0] = new int[]{2, 2};
				itemCounts[1] = new int[]{3, 2};
				itemCounts[2] = new int[]{4, 2};
				dlg.showRewardGrid(itemCounts, 2223, "主人，请领取当日2级VIP额外奖励！");
				screen.ui.setTouchEnabled(true);
			}
			else{
				((MainScreen)screen.ui.getOverlay().getPanel()).hideRewardGrid();
				screen.ui.setTouchEnabled(true);
			}
		 }
		 else if(action == 2215){
			// State 2 and substate 4 are forced before resuming.
			screen.gameView.gameState = 2;
			screen.gameView.gameSubState = 4;
			screen.gameView.resume();
			screen.ui.getOverlay().hide();
		 }
		 else if(action == 2503){
			
			if(PlayerProfile.isFlag4Set())
			 	{
			 		screen.pursue();
			 	}
			else
				screen.createPopup(0);
			
		 }
		 else if(action == 2501){
				screen.restart();
		 }
		 else if(action == 2208){
			PlayerProfile playerProfile = PlayerProfile.getInstance(); 
			// Gold-mode guidance takes priority over the login award. With neither set, only touch
			// returns.
			if(playerProfile.guideGoldMode == 1)
				screen.loginReward();
			else if(PlayerProfile.getInstance().guideLoginAward == 1){
				screen.freeGoldForGoldgame();
			}
			else
				screen.ui.setTouchEnabled(true);
		 }
		 else if(action == 2219){
			screen.ui.setTouchEnabled(true);
		 }
		 else if(action == 2327){
			screen.ui.setTouchEnabled(true);
			screen.gotoNextLevel();
		 }
		 else if(action == 2325){
			screen.gameView.resume();
			screen.onContinue();
		 }
		 else if(action == 2326){
			screen.ui.getOverlay().hide();
			screen.gameView.resume();
		 }
		 else if(action == 2206){
			screen.ui.setTouchEnabled(true);
		 }
		 else if(action == 2207){
			screen.ui.setTouchEnabled(true);
			screen.gotoNextLevel();
		 }
		 else if(action == 2330){
			if(PlayerProfile.isFlag4Set()){
					screen.eventLoaderOK(screen.itemName,screen.itemType, screen.itemCount);
													
				}
				else{	
					if(screen.itemType != 1){
						if(screen.itemType == 2)
							popupId = 2;
						else if(screen.itemType == 3)
							popupId = 3;
					}
					screen.createPopup(popupId);	

				}
		 }
		 else if(action == 2331){
			if(screen.purchasing)
			{
				screen.gameView.resume();
				screen.ui.getOverlay().hide();
			}
			else
				screen.ui.setTouchEnabled(true);
		 }
		 else if(action == 3801){
		 	if(screen.gameMode == 0)
				screen.createActivation("show");
			else if(screen.gameMode == 1)
				screen.gotoNextLevel();		
			// The overlay hides in every game mode.
			screen.ui.getOverlay().hide();
		 }
		else if(action == 3802){
			if(screen.gameView != null){
				screen.gameView.resetRace();
				 screen.gameView.resume();
			 }
		 }
		else if(action == 3803){
			screen.gameView.resume();
		 	screen.ui.getOverlay().hide();
		 }
		else if(action == 2205){
		 	screen.gotoNextLevel();
		 }
     }
     else if((message.what & 0x20000000) == 0x20000000){
		 // Any message with 0x20000000 only clears the message text.
		 Utils.clearMessage();
     }
     // delayed tutorial events
     else if((message.what & 0x10000000) == 0x10000000){
		 int event = message.what - 0x10000000;
		 // Only events 131 and 132 reach the tutorial, and only while a game view exists.
		 if(event >= 131 && event <= 132 && screen.gameView != null){
			 screen.gameView.getTutorial().onEvent(event);
		 }
     }
  }

  

}
