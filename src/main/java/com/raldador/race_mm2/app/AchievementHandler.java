/*
 * Handles button messages for the achievement screen. A message whose what has bit 0x10000000 set
 * is ignored, even if bit 0x8000000 is also set. Otherwise, bit 0x8000000 marks a button event,
 * and the bits below it give the event id. Id 1721 goes to the main menu and 1726 opens the name
 * input dialog. Ids 1700 to 1708 claim the matching achievement, credit its gold to the player
 * profile, then refresh the current loop screen and show the reward on it.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.Achievement;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.xui.achieve.AchieveScreen;

final class AchievementHandler extends Handler{
	final AchievementScreen screen;
	
	AchievementHandler(AchievementScreen screen)
	{
		super();
		this.screen = screen; 
		
	}
	
	@Override
    public final void handleMessage(Message msg) 
    {	
		if((msg.what & 0x10000000) == 268435456)
		{
		}	
		else if((msg.what & 0x8000000) == 134217728)
 		{
			SoundManager.getInstance().playButtonSound();
			// Subtracting the flag is enough because the check above proved the bit set; what
			// 134219428 gives id 1700.
			final int id = msg.what - 134217728;
			if (id == 1721) {
				screen.goToMainMenu();
			} else if (id == 1726) {
				AchievementScreen.showNameInputDialog(screen);
			} else if (id != 1725 && id >= 1700 && id <= 1708) {
				// Each id claims index id - 1700, so 1704 claims achievement 4; the same offset
				// picks the achievement and the screen item below.
				switch (id) {
				case 1700:
					AchievementManager.getInstance().claim(0);
					break;
				case 1701:
					AchievementManager.getInstance().claim(1);
					break;
				case 1702:
					AchievementManager.getInstance().claim(2);
					break;
				case 1703:
					AchievementManager.getInstance().claim(3);
					break;
				case 1704:
					AchievementManager.getInstance().claim(4);
					break;
				case 1705:
					AchievementManager.getInstance().claim(5);
					break;
				case 1706:
					AchievementManager.getInstance().claim(6);
					break;
				case 1707:
					AchievementManager.getInstance().claim(7);
					break;
				case 1708:
					AchievementManager.getInstance().claim(8);
					break;
				}
				// The reward is read after claim, at the achievement's current stage. Each rewards
				// row holds gold at index 0 and score at index 1.
				Achievement achievement = AchievementManager.getInstance().getAchievement(id - 1700);
				int score = achievement.rewards[achievement.stage][1];
				int gold = achievement.rewards[achievement.stage][0];
				PlayerProfile.getInstance().addGold(gold);
				SoundManager.getInstance().playSoundOnce("purchase_success");
				AchieveScreen achieveScreen = (AchieveScreen) this.screen.gameView
						.getLoop().getScreen();
				achieveScreen.refreshScore();
				achieveScreen.refreshItem(id - 1700);
				achieveScreen.refreshCollectCount();
				achieveScreen.refreshPoints();
				// Gold is shown in units of ten thousand with integer division, so 25000 gold
				// reads as 2.
				achieveScreen.showAwards(new int[][] { { 1, gold } }, "恭喜你获得:"
						+ score + "积分，" + gold / 10000 + "万金币");
			}
		}
	}
}
