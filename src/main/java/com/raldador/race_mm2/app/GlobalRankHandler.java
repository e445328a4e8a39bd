/*
 * Handles button messages from the global rank screen. A message with bit 0x10000000 set is
 * ignored. A message with bit 0x8000000 set plays the button sound, and the rest of its code picks
 * an action: going to the main menu, claiming a reward row, showing or hiding the activation
 * panel, or starting or cancelling activation. A claim updates the shared PlayerProfile and saves
 * it before it refreshes the RankScreen that the game loop is showing.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.xui.achieve.RankScreen;

final class GlobalRankHandler extends Handler
{
	
	final GlobalRankScreen screen;

	GlobalRankHandler(GlobalRankScreen screen)
	{
		this.screen = screen;
	}


	// handle message from rank view
	@Override
	final public void handleMessage(Message msg){
		// This test runs first, so a code with both flag bits set does nothing.
		if((msg.what & 0x10000000) == 0x10000000){
		}
		else if((msg.what & 0x8000000) == 0x8000000){
			 SoundManager.getInstance().playButtonSound();
			 // Subtracting works because the bit is known to be set: 0x8000000 + 1800 gives action
			 // 1800.
			 int action = msg.what - 0x8000000;
			if (action == 1721){
				screen.goToMainMenu();
			}
			else if (action == 1800){
				// awardProcess picks the rewardTable row. Columns 0 to 4 are gold, missile,
				// lightning, gas and tickets. The index advances and is saved, so the next claim
				// reads the next row.
				int tierIdx = PlayerProfile.getInstance().awardProcess;
				PlayerProfile player = PlayerProfile.getInstance(); 
		    	player.addGold(GameConfig.rewardTable[tierIdx][0]);
		    	player.addMissile(GameConfig.rewardTable[tierIdx][1]);
				player.addLightning(GameConfig.rewardTable[tierIdx][2]);			
				player.addGas(GameConfig.rewardTable[tierIdx][3]);
				player.goldgameTickets+=GameConfig.rewardTable[tierIdx][4];
				player.awardProcess++;
				player.save();
				// The cast expects the loop's current screen to be a RankScreen, and it throws
				// ClassCastException if it is not.
				RankScreen dlg = (RankScreen)screen.gameView.getLoop().getScreen();
				dlg.updateGold();
				dlg.refreshCollectState();
				// Each pair holds an item id from 1 to 5 and the amount from the same reward row.
				// 2222 is also an action code that this handler handles below.
				int[][] itemCounts = new int[5][2];
				itemCounts[0] = new int[]{1, GameConfig.rewardTable[tierIdx][0]};
				itemCounts[1] = new int[]{2, GameConfig.rewardTable[tierIdx][1]};
				itemCounts[2] = new int[]{3, GameConfig.rewardTable[tierIdx][2]};
				itemCounts[3] = new int[]{4, GameConfig.rewardTable[tierIdx][3]};
				itemCounts[4] = new int[]{5, GameConfig.rewardTable[tierIdx][4]};

				dlg.showAwards(itemCounts, 2222);
				SoundManager.getInstance().playSoundOnce("purchase_success");
			 }
			else if (action == 2222){
				
				if(PlayerProfile.getInstance().isAdvancedActivated())
				{
					RankScreen dlg = (RankScreen)screen.gameView.getLoop().getScreen();
					dlg.showActivation();
				}
			 }
			else if(action == 2503){
				// If flag 4 is set the reward is claimed at once; otherwise activation is
				// requested first.
				if(PlayerProfile.isFlag4Set())
					screen.claimRankReward();
				else
					GlobalRankScreen.requestActivation(screen);
			 }
			 else if(action == 2501){
				screen.cancelActivation();
			 }
			 else if(action == 2207){
			 	RankScreen dlg = (RankScreen)screen.gameView.getLoop().getScreen();
				dlg.hideActivation();
			 }
			
		 }
  }

}
