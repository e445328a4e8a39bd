/*
 * Turns each message into calls on the shared GameScreen: its hudView and loop, its gameView, and
 * the profile, sound, music and analytics singletons. The what value carries both a group bit and
 * an id, while obj, arg1 and arg2 carry payloads that each branch casts to its own type. Button
 * actions follow a lock-then-unlock order: touch is switched off first, and each branch decides
 * whether to turn it back on, pause or resume the loop, or end the game view's block. Ids that no
 * branch matches are ignored in every group.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bridero.speed.car.RaceResult;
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
final class GameScreenMessageHandler extends Handler
{
	
	/**
	 * Every branch reads or changes this screen. hudView must be set before any message arrives,
	 * and most branches also need gameView.
	 */
	final GameScreen	screen;

	GameScreenMessageHandler(GameScreen screen)
	{
		this.screen = screen;
	}

	// handle message from other view
	@Override
     public final void handleMessage(Message message)
     {
		 // Default popup for action 2330 when the item type is neither 2 nor 3.
		 int popupId = 1;
		 // game actions
		 if((message.what & 0x1000000) == 0x1000000){
				// Subtracting the flag assumes no other flag bit is set, so 0x1000007 gives act 7.
				int act = message.what - 0x1000000;
				Log.v("parcel", "act" + act);
	    	  if(act == 7){
					// obj must be a non-null Integer here, or unboxing throws.
					int progress = (Integer)message.obj;
					((MainScreen)screen.hudView.getLoop().getScreen()).updateLoading(progress);
				}
				else if(act == 8){
					((MainScreen)screen.hudView.getLoop().getScreen()).hideLoading();
					// Garbage collection is requested only after the loading overlay is hidden.
					System.gc();
				}
				else if(act == 121){
					((MainScreen)screen.hudView.getLoop().getScreen()).startActivation(0);	
					// Touch comes back only after the activation screen has been started.
					screen.hudView.setTouchEnabled(true);
				}
				else if(act == 122){
					// "name,name2,delay1,delay2" or a plain name
					String name = (String)message.obj;
					String name2;
					// "a,b,0.5,1.2" shows a and b and schedules events 131 and 132 with delays 0.5
					// and 1.2. The text needs four tokens with numeric delays, or this throws.
					if(name.indexOf(',') != -1){
						String[] tokens = name.split(",");
						name = tokens[0];
						name2 = tokens[1];
						float delay1 = Float.parseFloat(tokens[2]);
						float delay2 = Float.parseFloat(tokens[3]);
						screen.postCommand(131, delay1);
						screen.postCommand(132, delay2);
					}
					else{
						name2 = null;
					}
					((MainScreen)screen.hudView.getLoop().getScreen()).showNamedMessage(name,name2);
					screen.hudView.setTouchEnabled(true);
				}
				else if(act == 123){
					SoundManager.getInstance().playSoundOnce("shop_item");
					((MainScreen)screen.hudView.getLoop().getScreen()).showItemShop();
					screen.hudView.setTouchEnabled(true);
					
				}
				else if(act == 116){
					// Unboxing needs a non-null Integer here, as in act 7. The count is passed to
					// the screen before the resume check below.
					int count = (Integer)message.obj;
					GameScreen.updateCountdown(screen, count);	
					// Resume code 3 also hides the overlay.
					if(count == 3)
						screen.hudView.getLoop().pause();
				}				
				else if(act == 124){
					// Mode 1 reports -1; otherwise the level is reported 1-based, so lastPlayed
					// 0 reports 1.
					Analytics.getInstance().sendRaceStart(screen.gameMode==1?-1:PlayerProfile.getInstance().lastPlayed+1);
				}
				else if(act == 41){
					((MainScreen)screen.hudView.getLoop().getScreen()).playFade(1);
					// Input is locked before the overlay appears, and the race holds while stage 0
					// shows, until 2309.
					screen.gameView.getPlayerCar().setControlLocked(true); 
					screen.gameView.beginBlock();
					screen.hudView.getLoop().resume();
					screen.hudView.setTouchEnabled(true);
				}
				else if(act == 43){
					((MainScreen)screen.hudView.getLoop().getScreen()).playFade(7);
					// Act 43 locks the controls like act 41 but begins no block, so the race is
					// not held.
					screen.gameView.getPlayerCar().setControlLocked(true); 
					screen.hudView.getLoop().resume();
					screen.hudView.setTouchEnabled(true);
				}
				else if(act == 44){
					((MainScreen)screen.hudView.getLoop().getScreen()).showDevil();
				}
				else if(act == 45){
					int stageIdx = (Integer)message.obj;
					((MainScreen)screen.hudView.getLoop().getScreen()).showStage(stageIdx);		
				}
				else if(act == 142){
					// As in act 41, the race is held and the loop resumed before the popup opens,
					// and touch comes back last.
					screen.gameView.beginBlock();
					screen.hudView.getLoop().resume();
					((MainScreen)screen.hudView.getLoop().getScreen()).showGoldGamePopup();	
					screen.hudView.setTouchEnabled(true);
				}
				
				else if(act == 119 || act == 117 ||
						 act == 118){
					// All three countdown acts pass their own id, so the HUD tells 117, 118 and
					// 119 apart by value.
					screen.gameView.showHudCountdown(act);
					
				}
				else if(act == 12){
					RaceResult carEntry = (RaceResult)message.obj;
					// The win is stored in the profile before the result screen opens; act 13
					// instead sets lastPlayedResult to false.
					PlayerProfile.getInstance().markLastPlayedWon();
					GameScreen.showRaceResult(screen, carEntry);
				}
				else if(act == 13){
					PlayerProfile.getInstance().lastPlayedResult = false;
					Log.v("setlost", "setlost");
					GameScreen.showLevelGoal(screen, (RaceResult)message.obj);					
				}
				else if(act == 15){
					GameScreen.showNoticeIfPending(screen);	
				}
				else if(act == 98){
					screen.hudView.getLoop().resume();
					GameScreen.showItemGuide(screen, (Integer)message.obj);
				} 
     }
     // sound requests
     else if((message.what & 0x2000000) == 0x2000000){
		 // arg2 > 0 stops the sound and takes precedence over arg1; arg1 > 0 loops it.
		 String soundName = (String)message.obj;
		 boolean loop = ((message.arg1 > 0));
		 boolean stop = (message.arg2 > 0);
		 if(stop){
			 SoundManager.getInstance().stopSound(soundName);
		 }
		 else{
			 SoundManager.getInstance().playSound(soundName, loop);
		 }
     }
     // music requests
     else if((message.what & 0x4000000) == 0x4000000){
		 // obj must be a non-null String here, or the first comparison throws.
		 String musicName = (String)message.obj;
		 // Names match case-insensitively; unknown names do nothing.
		 if(musicName.equalsIgnoreCase("none")){
			 MusicManager.pause();
		 }
		 else if(musicName.equalsIgnoreCase("game")){
			 int track;
			 // Even levels use track 2 and odd levels use track 3, so level 4 gives 2 and level 5
			 // gives 3.
			 track =  (PlayerProfile.getInstance().lastPlayed % 2 == 0)?2:3;
			 // Looping is requested for every music track started in this group.
			 MusicManager.play(track, true);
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
    	screen.hudView.setTouchEnabled(false);
		 // Touch was already switched off above, so an action with no matching branch leaves touch
		 // off.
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
				// Only this action and 3802 check gameView for null; other branches use it
				// directly.
				screen.gameView.resetRace();
				 screen.gameView.endBlock(); 
				
			  }
		 }
		 else if(action == 2303){
			if(screen.gameMode == 1){
				 GameScreen.advanceLevel(screen);
			 }
			else if(screen.gameMode == 0){
				MainScreen dlg = (MainScreen)screen.hudView.getLoop().getScreen();
				// Mode 0 has three outcomes. A win with no stage panel showing opens the next
				// stage, creating the background first once every level is reached. A win with the
				// panel up and every level reached advances. Anything else retries.
				if(screen.gameView.isWon() && !dlg.isStageShowing()){
					screen.hudView.setTouchEnabled(true);
					// A levelProgress equal to the level count means every level is reached, so
					// with 10 levels a progress of 10 matches.
					if(PlayerProfile.getInstance().levelProgress == LevelManager.getInstance().levels.size()){
						dlg.createBackground();
					}
					dlg.showNextStage();
				}
				else if(screen.gameView.isWon() && PlayerProfile.getInstance().levelProgress == LevelManager.getInstance().levels.size()){
					GameScreen.advanceLevel(screen);
				}
				else{
					GameScreen.showCarSelect(screen);
				}						
			}
		 }
		 else if(action == 2316){
			screen.hudView.setTouchEnabled(true);
			// 2316 is not on the silent list, so this action plays the click twice.
			SoundManager.getInstance().playButtonSound(); 
		 	if(!PlayerProfile.getInstance().isFullActivated())
			{
				Utils.showToast("暂未开启");
			}
			else{
				MainScreen mainScr = (MainScreen)screen.hudView.getLoop().getScreen();
				mainScr.showFirstPurchasePopup();
			}
		 }
		 else if(action == 2901){
			 screen.hudView.setTouchEnabled(true);
			 // With flag 4 set the VIP unlock shows directly; otherwise payment popup 9 is
			 // requested.
			 if(PlayerProfile.isFlag4Set())
			 {
				 screen.showVipUnlock();
			 }
			 else
				 GameScreen.requestPayment(screen, 9);				 
		 }
		 else if(action == 2902){
			 screen.hudView.setTouchEnabled(true);
			 MainScreen dlg = (MainScreen)screen.hudView.getLoop().getScreen();
			 dlg.hideFirstPurchasePopup();
		 }
		 else if(action == 3501){
			 screen.hudView.setTouchEnabled(true);
			 // Without flag 4, modes 4, 5 and 6 get popups 12, 13 and 14. Other modes get no
			 // popup.
			 if(PlayerProfile.isFlag4Set())
			 {
				 GameScreen.grantGiftPackage(screen, screen.purchasePriceIdx); 
			 }
			 else
				 if(screen.purchasePriceIdx == 4)
					 GameScreen.requestPayment(screen, 12);
				 else if(screen.purchasePriceIdx == 5)
					 GameScreen.requestPayment(screen, 13);
				 else if(screen.purchasePriceIdx == 6)
					 GameScreen.requestPayment(screen, 14);
		 
		 }
		 else if(action == 3502){
			 screen.hudView.setTouchEnabled(true);
			 MainScreen dlg = (MainScreen)screen.hudView.getLoop().getScreen();
			 dlg.hideParcelPopup();
		 }
		 else if(action == 2332){
			if(!PlayerProfile.getInstance().isFullActivated())
			{
				screen.hudView.setTouchEnabled(true);
				Utils.showToast("暂未开启");
			}
			else{
				screen.hudView.setTouchEnabled(true);
				MainScreen dlg = (MainScreen)screen.hudView.getLoop().getScreen();
				// purchasePriceIdx is stored before the loader opens, because action 3501 reads it
				// later.
				screen.purchasePriceIdx = 4;
				dlg.showParcelPopup(screen.purchasePriceIdx); 
			}				
		 }
		 else if(action == 2333){
			if(!PlayerProfile.getInstance().isFullActivated())
			{
				screen.hudView.setTouchEnabled(true);
			Utils.showToast("暂未开启");
			}
			else{
				screen.hudView.setTouchEnabled(true);
				MainScreen dlg = (MainScreen)screen.hudView.getLoop().getScreen();
				// Stores price index 5, which action 3501 later turns into popup 13.
				screen.purchasePriceIdx = 5;
				dlg.showParcelPopup(screen.purchasePriceIdx); 
			}				
		 }
		 else if(action == 2221){
			screen.hudView.setTouchEnabled(true);
		 }
		 else if(action == 2307){
		 	screen.hudView.setTouchEnabled(true);
		    SoundManager.getInstance().playSoundOnce("purchase_success");
			final LevelInfo curLvl = screen.gameView.getLevel();
			// Reward type 0 only offers activation. Type 1 first turns a guideLoginAward of 0 into
			// 1 and saves it. It then starts activation, or grants free gold when fully activated.
			// Other award values grant nothing.
			if(curLvl.type == 0){
				if(!PlayerProfile.getInstance().isFullActivated())
					GameScreen.goToCarSelect(screen, "show");
			}
			else if(curLvl.type == 1){
				PlayerProfile playerProfile = PlayerProfile.getInstance();
				if(playerProfile.guideLoginAward == 0){
					playerProfile.guideLoginAward = 1;
					playerProfile.saveGuide(null);
				}
				if(!PlayerProfile.getInstance().isFullActivated()){
					MainScreen dlg = (MainScreen)screen.hudView.getLoop().getScreen();
					dlg.startActivation(2);
				}
				else if(playerProfile.guideLoginAward == 1){
					GameScreen.showDailyLoginPrompt(screen);
				}
			}
										 
		 }
		 else if(action == 2601){
		 	// A finished race only regains touch. Otherwise the game resumes with touch still off.
		 	if(screen.gameView.isFinished()){
		 		screen.hudView.setTouchEnabled(true);
		 	}
		    else
		 		screen.gameView.endBlock();			 		
		 }
		 else if(action >= 2606 && action <= 2608){
			screen.hudView.setTouchEnabled(true);
			// The id is bumped before indexing, so 2606 to 2608 give item indices 1 to 3.
			action++;
			int itemIdx = (action - 2606);
			// Purchase state is cleared before the new buy prompt opens.
			GameScreen.clearPurchasing(screen);
			String[] codes = GameConfig.codeIds;
			String[] orders = GameConfig.orderIds;
			// All four lookups use the same bumped index, so 2607 reads entry 2 of each table.
			screen.showBuyPrompt(GameConfig.itemNames[itemIdx], GameConfig.getPriceLabels()[itemIdx], itemIdx, GameConfig.tierCounts[itemIdx]);
		}				
		 else if(action == 3401){
			if(PlayerProfile.isFlag4Set())
	 			screen.showBonusTimeBought();
	 		else
				GameScreen.requestPayment(screen, 11);
		 }
		 else if(action == 3402){
			GameScreen.returnToMainMenu(screen);
		 }
		 else if(action >= 2702 && action <= 2704){
			// After the bump, 2702 to 2704 use items 1 to 3.
			action++;
			// The item is used, the block ends and the loop pauses, while touch stays off for this
			// action.
			screen.gameView.useItem(action - 2702, true);
			screen.gameView.endBlock();
			screen.hudView.getLoop().pause();
		 }
		 else if ( action == 2309){
			// The devil music and its sound whitelist are switched on before devil mode starts.
			screen.postMusic("devil");
			screen.gameView.startDevilMode();
			screen.gameView.endBlock();
			screen.hudView.setTouchEnabled(true);
		 }
		 else if ( action == 2310){
			// Neither 2310 nor 2324 plays a click or restores touch, so input stays off after
			// them.
			screen.gameView.rejoinRace();
		 }
		 else if ( action == 2324){
			screen.hudView.getLoop().pause();
		 }
		 else if ( action == 2311){
			screen.gameView.restoreSavedPlayer();
			screen.gameView.endBlock();
			screen.hudView.setTouchEnabled(true);
		 }
		 else if ( action == 2315){
			// The sound whitelist is lifted before the reward finishes the race, and touch stays
			// off.
			screen.postMusic("devilEnd");
			screen.gameView.finishWithReward();
		 }
		 else if ( action == 2212){
			LevelInfo curLvl = screen.gameView.getLevel();
		 	// The level's intro sound is stopped before the block ends.
		 	SoundManager.getInstance().stopSound(curLvl.script.introSound);
			screen.gameView.endBlock();
		 }
		 else if(action == 2213){
		 	// The purchasing state decides whether this closes the overlay and resumes or only
		 	// restores touch.
		 	if(screen.flag_purchasing){
				screen.hudView.getLoop().pause();
				screen.gameView.endBlock();
		 	}
			else{
				screen.hudView.setTouchEnabled(true);
			}
		 }
		 else if(action == 2214 || action == 2223){
			PlayerProfile playerProfile = PlayerProfile.getInstance(); 
			// The VIP reward is claimed only while needsRefresh is false. The grid's button
			// sends 2223, which like a repeat 2214 just hides the grid. Each row is {item, count}.
			if(action == 2214 && !playerProfile.needsRefresh){
				playerProfile.addPowerItemBonus();
				SoundManager.getInstance().playSoundOnce("purchase_success");
				MainScreen dlg = (MainScreen)screen.hudView.getLoop().getScreen();
				// The rows list items 2, 3 and 4 with a count of two each, and 2223 is passed as
				// the id the grid reports back.
				int[][] itemCounts = new int[3][2];
				itemCounts[0] = new int[]{2, 2};
				itemCounts[1] = new int[]{3, 2};
				itemCounts[2] = new int[]{4, 2};
				dlg.showAwardsWith(itemCounts, 2223, "主人，请领取当日2级VIP额外奖励！");
				screen.hudView.setTouchEnabled(true);
			}
			else{
				((MainScreen)screen.hudView.getLoop().getScreen()).hideMessage();
				screen.hudView.setTouchEnabled(true);
			}
		 }
		 else if(action == 2215){
			// The bought extension doubles the time target before resuming.
			screen.gameView.finishFactor = 2;
			// The block ends before the loop pauses, the same order as 2213 and 2331 when a
			// purchase is pending.
			screen.gameView.endBlock();
			screen.hudView.getLoop().pause();
		 }
		 else if(action == 2503){
			
			if(PlayerProfile.isFlag4Set())
			 	{
			 		screen.showBonusRewards();
			 	}
			else
				GameScreen.requestPayment(screen, 0);
			
		 }
		 else if(action == 2501){
				screen.showModePrompt();
		 }
		 else if(action == 2208){
			PlayerProfile playerProfile = PlayerProfile.getInstance(); 
			// Gold-mode guidance takes priority over the login award. With neither set, only touch
			// returns.
			if(playerProfile.guideGoldMode == 1)
				GameScreen.showBountyModeOpened(screen);
			else if(PlayerProfile.getInstance().guideLoginAward == 1){
				GameScreen.showDailyLoginPrompt(screen);
			}
			else
				screen.hudView.setTouchEnabled(true);
		 }
		 else if(action == 2219){
			screen.hudView.setTouchEnabled(true);
		 }
		 else if(action == 2327){
			screen.hudView.setTouchEnabled(true);
			// 2327 and 2207 restore touch before advancing, while 2205 advances with touch still
			// off.
			GameScreen.advanceLevel(screen);
		 }
		 else if(action == 2325){
			screen.gameView.endBlock();
			GameScreen.toggleControlMode(screen);
		 }
		 else if(action == 2326){
			screen.hudView.getLoop().pause();
			screen.gameView.endBlock();
		 }
		 else if(action == 2206){
			screen.hudView.setTouchEnabled(true);
		 }
		 else if(action == 2207){
			screen.hudView.setTouchEnabled(true);
			GameScreen.advanceLevel(screen);
		 }
		 else if(action == 2330){
			if(PlayerProfile.isFlag4Set()){
					// The grant reads the buy fields already stored on the screen and changes none
					// of them here.
					GameScreen.grantPurchasedItem(screen, screen.buyTitle, screen.buyCodeIndex, screen.buyCount);
													
				}
				else{	
					// Code index 1, or any value other than 2 or 3, keeps popup 1; index 2 gives
					// popup 2 and index 3 gives popup 3.
					if(screen.buyCodeIndex != 1){
						if(screen.buyCodeIndex == 2)
							popupId = 2;
						else if(screen.buyCodeIndex == 3)
							popupId = 3;
					}
					GameScreen.requestPayment(screen, popupId);	

				}
		 }
		 else if(action == 2331){
			// Same rule as 2213: a pending purchase ends the block and pauses the loop, otherwise
			// only touch returns.
			if(screen.flag_purchasing)
			{
				screen.gameView.endBlock();
				screen.hudView.getLoop().pause();
			}
			else
				screen.hudView.setTouchEnabled(true);
		 }
		 else if(action == 3801){
		 	if(screen.gameMode == 0)
				GameScreen.goToCarSelect(screen, "show");
			else if(screen.gameMode == 1)
				GameScreen.advanceLevel(screen);		
			// The overlay hides in every game mode.
			screen.hudView.getLoop().pause();
		 }
		else if(action == 3802){
			if(screen.gameView != null){
				screen.gameView.resetRace();
				 screen.gameView.endBlock();
			 }
		 }
		else if(action == 3803){
			// 3803 ends the block and pauses the loop without restoring touch.
			screen.gameView.endBlock();
		 	screen.hudView.getLoop().pause();
		 }
		else if(action == 2205){
		 	GameScreen.advanceLevel(screen);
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
			 // The event id itself is passed on, so 131 and 132 can flash different buttons.
			 screen.gameView.getHud().flashButton(event);
		 }
     }
  }

  

}
