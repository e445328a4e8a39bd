/*
 * Handles messages for a level-select screen, splitting each message code into a flag bit and an
 * event id. With 0x10000000 set, the id is an internal event, and 1223 re-enables input. With
 * 0x8000000 set, the id is a button click: a button sound plays and the id picks the action.
 * Clicks move the selection among 20 levels, keeping SelectLevelScreen's levelIndex, the view's
 * selected level, its scroll position and its arrow states in step. Other clicks open car select
 * or the game, show or hide popups, or switch input. The view is looked up each time from the game
 * loop's current screen and cast to LevelSelectScreen.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.xui.achieve.LevelSelectScreen;

final class LevelSelectHandler extends Handler {
	/**
	 * Owning screen; it holds the levelIndex and gameView that every branch reads and updates.
	 */
	private final SelectLevelScreen screen;

	LevelSelectHandler(SelectLevelScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void handleMessage(Message message) {
		int selectedLevel;
		// The internal-event bit is tested first, so a code carrying both flag bits is treated as
		// internal.
		if ((message.what & 0x10000000) == 0x10000000) {
			switch (message.what - 0x10000000) {
			case 1223:
				// enable input
				((com.bridero.speed.xui.achieve.LevelSelectScreen) screen.gameView.getLoop()
						.getScreen()).setInputEnabled(true);
				break;
			}
		} else if ((message.what & 0x8000000) == 0x8000000) {// button click
			// Subtracting the flag leaves the event id, e.g. 0x8000000 + 1322 gives 1322 (enter).
			int eventId = message.what - 0x8000000;
			com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
			switch (eventId) {
			case 1321:
				SelectLevelScreen.goToCarSelect(screen, "show");
				break;
			case 1322:// enter
				selectedLevel = ((com.bridero.speed.xui.achieve.LevelSelectScreen) screen.gameView.getLoop()
						.getScreen()).getSelectedLevel();
				// Entry needs levelProgress >= selected level; with progress 3 and level 4
				// selected, only the toast shows and nothing is stored.
				if (com.bridero.speed.car.PlayerProfile.getInstance().levelProgress < selectedLevel) {// 未解锁
					com.bridero.speed.core.Utils.showToast("此关卡尚未解锁！");
				} else {
					// store
					com.bridero.speed.car.PlayerProfile.getInstance().lastPlayed = selectedLevel;
					SelectLevelScreen.goToGameScreen(screen);
				}
				break;
			case 1327:
				if (com.bridero.speed.car.PlayerProfile.getInstance().isAdvancedActivated())
					((com.bridero.speed.xui.achieve.LevelSelectScreen) screen.gameView.getLoop()
							.getScreen()).showActivatePopup();
				break;
			case 2503:
				if (com.bridero.speed.car.PlayerProfile.isFlag4Set())
					screen.showPurchaseReward();
				else
					SelectLevelScreen.access$1500(screen);
				break;
			case 2501:
				screen.showActivationPrompt();
				break;

			case 1323:// previous level
				com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
				// Level 0 is the first, so stepping back from it does nothing.
				if (screen.levelIndex > 0) {
					LevelSelectScreen curView = (LevelSelectScreen) screen.gameView.getLoop()
							.getScreen();
					// A bar index in 0..3 is used directly as the scroll index; outside that range
					// it is clamped to 0 or 3 and scrollX is set from levelIndex, e.g. levelIndex
					// 6 with width 100 and bar index above 3 gives -200.
					if (SelectLevelScreen.getBarIndex(screen, screen.levelIndex) >= 0
							&& SelectLevelScreen.getBarIndex(screen, screen.levelIndex) <= 3) {
						android.util.Log.v("barIndex", "tmpBarIndex:" + SelectLevelScreen.getBarIndex(screen, screen.levelIndex));
						curView.setScrollIndex(SelectLevelScreen.getBarIndex(screen, screen.levelIndex));
					} else if (SelectLevelScreen.getBarIndex(screen, screen.levelIndex) < 0) {
						curView.setScrollIndex(0);
						curView.setScrollX(-screen.levelIndex * curView.getLevelItemWidth());
					} else if (SelectLevelScreen.getBarIndex(screen, screen.levelIndex) > 3) {
						curView.setScrollIndex(3);
						curView.setScrollX(-(screen.levelIndex - 4) * curView.getLevelItemWidth());
					}
					// The old level is deselected before levelIndex changes, because both
					// setLevelSelected calls read screen.levelIndex.
					curView.setLevelSelected(screen.levelIndex, false);
					curView.setSelectedLevel(screen.levelIndex - 1);
					screen.setLevelIndex(screen.levelIndex - 1);
					curView.scrollPrev();
					curView.setLevelSelected(screen.levelIndex, true);
					curView.refreshSelection();
					if (screen.levelIndex == 0) {
						curView.setArrowsEnabled(false);
					}

					// Stepping back from the last level (19) to 18 turns the right arrow on again.
					if (screen.levelIndex == 18) {
						curView.setRightArrowEnabled(true);
					}
				}
				break;
			case 1324:// next level
				com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
				// 19 is the last of the 20 levels, so stepping forward from it does nothing.
				if (screen.levelIndex < 19) {
					LevelSelectScreen curView = (LevelSelectScreen) screen.gameView.getLoop()
							.getScreen();
					if (SelectLevelScreen.getBarIndex(screen, screen.levelIndex) >= 0
							&& SelectLevelScreen.getBarIndex(screen, screen.levelIndex) <= 3) {
						android.util.Log.v("barIndex", "tmpBarIndex:" + SelectLevelScreen.getBarIndex(screen, screen.levelIndex));
						curView.setScrollIndex(SelectLevelScreen.getBarIndex(screen, screen.levelIndex));
					} else if (SelectLevelScreen.getBarIndex(screen, screen.levelIndex) < 0) {
						curView.setScrollIndex(0);
						// Example: levelIndex 5 with bar index below 0 and width 100 gives scrollX
						// -600.
						curView.setScrollX(-(screen.levelIndex + 1) * curView.getLevelItemWidth());
					} else if (SelectLevelScreen.getBarIndex(screen, screen.levelIndex) > 3) {
						curView.setScrollIndex(3);
						curView.setScrollX(-(screen.levelIndex - 3) * curView.getLevelItemWidth());
					}
					curView.setLevelSelected(screen.levelIndex, false);
					curView.setSelectedLevel(screen.levelIndex + 1);
					screen.setLevelIndex(screen.levelIndex + 1);
					curView.scrollNext();
					curView.setLevelSelected(screen.levelIndex, true);
					curView.refreshSelection();
					// Leaving level 0 turns the arrows on again.
					if (screen.levelIndex == 1) {
						curView.setArrowsEnabled(true);
					}
					if (screen.levelIndex == 19) {
						curView.setRightArrowEnabled(false);
					}
				}
				break;
			default:
				// direct selection of one of the 20 levels
				if (eventId >= 1300 && eventId <= 1319) {
					com.bridero.speed.core.SoundManager.getInstance().playButtonSound();

					LevelSelectScreen curView = (LevelSelectScreen) screen.gameView.getLoop()
							.getScreen();
					for (int i = 0; i < 20; i++) {
						// Every level is deselected as the loop passes, so only the matching level
						// ends up selected.
						curView.setLevelSelected(i, false);
						if (eventId == i + 1300) {
							screen.setLevelIndex(i);
							curView.setSelectedLevel(i);
							curView.setLevelSelected(i, true);
							curView.refreshSelection();
							if (screen.levelIndex == 0) {
								curView.setArrowsEnabled(false);
							} else {
								curView.setArrowsEnabled(true);
							}
							if (screen.levelIndex == 19) {
								curView.setRightArrowEnabled(false);
							} else {
								curView.setRightArrowEnabled(true);
							}

							android.util.Log.v("barIndex",
									"tmpBarIndex:" + SelectLevelScreen.getBarIndex(screen, screen.levelIndex));
							curView.setScrollIndex(SelectLevelScreen.getBarIndex(screen, screen.levelIndex));
						}
					}
				}
				break;
			// Java matches cases by value, so 1222, 1224 and 2207 still reach their cases even
			// though they follow default.
			case 1222:
				// disable input
				((com.bridero.speed.xui.achieve.LevelSelectScreen) screen.gameView.getLoop()
						.getScreen()).setInputEnabled(false);
				break;
			case 1224:
				SelectLevelScreen.enableInputLater(screen);
				break;
			case 2207:// hide activate popup
				((LevelSelectScreen) screen.gameView.getLoop().getScreen()).hideActivatePopup();
				break;
			}

		}
	}
}
