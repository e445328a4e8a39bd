/*
 * Dispatches main-menu messages by splitting message.what into a category flag and an event id.
 * The value 9999 starts a load task. Otherwise the flags are tested in turn: 0x1000000 updates
 * scene progress, 0x2000000 plays a named sound, 0x4000000 handles music, 0x8000000 carries menu
 * button events, and 0x10000000 re-enables touch and checks the daily award. Button events read
 * and save the PlayerProfile singleton and call back into MainMenuScreen. Some of them chain: the
 * daily award dialog leads to event 2211, which can lead to 2223 and then to the global rank
 * guide.
 */
package com.raldador.race_mm2.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.Analytics;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.achieve.MainMenuView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class MainMenuHandler extends Handler {
    /**
     * Screen that every branch calls back into. Branches that update the view cast the current
     * screen of gameView's loop to MainMenuView, so those events must arrive only while that
     * screen is showing, or the cast throws ClassCastException.
     */
    final MainMenuScreen menuScreen;

    MainMenuHandler(MainMenuScreen screen) {
        this(screen, (byte) 0);
    }

    /**
     * The implicit super() is Handler's no-argument constructor, so messages are handled on the
     * Looper of the thread that creates this handler; the byte argument is not stored.
     */
    private MainMenuHandler(MainMenuScreen screen, byte marker) {
        this.menuScreen = screen;
    }

    @Override
    public final void handleMessage(Message message) {
        // what packs a category flag and an event id: for example, 0x8000000 + 2101 is menu event
        // 2101. The flags are tested in order and the first match returns, so at most one category
        // handles a message.
        int what = message.what;
        // 9999 lies below every category bit, so it is matched as a whole value; each such message
        // builds a new MainMenuLoadTask and executes it with no arguments.
        if (what == 9999) {
            new MainMenuLoadTask(this.menuScreen).execute(new Void[0]);
            return;
        }
        // the high bits select the message category, the rest is the event id
        if ((what & 0x1000000) == 0x1000000) {
            // Only event 7 is handled in this category. obj must be an Integer, and a null obj
            // fails when it is unboxed.
            if (what - 0x1000000 == 7) {
                int progress = (Integer) message.obj;
                MainMenuView mainMenu = (MainMenuView) this.menuScreen.gameView.getLoop().getScreen();
                mainMenu.setSceneProgress(progress);
                return;
            }
            return;
        }
        if ((what & 0x2000000) == 0x2000000) {
            // obj carries the sound name, which is passed directly to the sound manager.
            SoundManager.getInstance().playSoundOnce((String) message.obj);
            return;
        }
        if ((what & 0x4000000) == 0x4000000) {
            String musicFilename = (String) message.obj;
            // Only the name "none", in any letter case, acts here, by pausing music; every other
            // name returns without starting anything.
            if (musicFilename.equalsIgnoreCase("none")) {
                MusicManager.pause();
                return;
            }
            return;
        }
        if ((what & 0x8000000) == 0x8000000) {
            int menuEvent = what - 0x8000000;
            // 1506 only posts the load task, so it skips the button click that every other menu
            // event plays.
            if (menuEvent != 1506) {
                SoundManager.getInstance().playButtonSound();
            }
            MainMenuView mainMenuView;
            // Each event below returns at the end of its branch, so at most one branch runs per
            // message, and the order of the tests has no effect because the ids differ.
            if (menuEvent == 1501) {
                mainMenuView = (MainMenuView) this.menuScreen.gameView.getLoop().getScreen();
                mainMenuView.playEnterAnimation();
                return;
            }
            if (menuEvent == 1510) {
                // The openingStory flag decides between the car select ("show") and the story.
                if (PlayerProfile.getInstance().openingStory) {
                    this.menuScreen.goToCarSelect("show");
                    return;
                } else {
                    this.menuScreen.showStory();
                    return;
                }
            }
            // Gold-game entry, gated in order. If isBasicActivated is true, a toast is shown and
            // the branch stops. If tickets remain, a popup shows the count. Otherwise
            // isFullActivated chooses between a popup and an alert. All three dialogs confirm with
            // event 2216, and the alert also carries 2217.
            if (menuEvent == 1511) {
                PlayerProfile pp = PlayerProfile.getInstance();
                if (pp.isBasicActivated()) {
                    Utils.showToast("\u7b2c1\u5173\u540e\u5f00\u542f");
                    return;
                }
                mainMenuView = (MainMenuView) this.menuScreen.gameView.getLoop().getScreen();
                if (pp.goldgameTickets > 0) {
                    // String.format fills %d with goldgameTickets; for example, 3 tickets put the
                    // number 3 into the message.
                    mainMenuView.showPopup(String.format("\u4e3b\u4eba\u6bcf\u65e5\u53ef\u83b7\u8d602\u5f20\u95e8\u7968\uff0c\u4f60\u73b0\u5728\u8fd8\u6709%d\u5f20\u8d4f\u91d1\u95e8\u7968\u3002", pp.goldgameTickets), 2216);
                    return;
                }
                if (!pp.isFullActivated()) {
                    mainMenuView.showPopup("\u4e3b\u4eba\u4f60\u4eca\u5929\u7684\u95e8\u7968\u5df2\u7ecf\u7528\u5149\u4e86\uff0c\u6b63\u7248\u6fc0\u6d3b\u540e\u53ef\u4ee5\u83b7\u5f97\u989d\u5916\u7684\u8d4f\u91d1\u95e8\u7968\u54e6\u3002", 2216);
                    return;
                } else {
                    mainMenuView.showAlert("\u4e3b\u4eba\u6bcf\u65e5\u53ef\u83b7\u8d602\u5f20\u95e8\u7968\uff0c\u4f60\u4eca\u5929\u7684\u95e8\u7968\u5df2\u7ecf\u7528\u5149\u4e86\uff0c\u9700\u8981\u8d2d\u4e70\u95e8\u7968\u5417\uff1f\u4ef7\u683c\u8d85\u503c\u54e6\uff01", 2216, 2217);
                    return;
                }
            }
            // The ticket count is read again here, so a count that dropped to zero between the
            // popup and the confirmation leads to the activation panel or the ticket shop instead
            // of a game.
            if (menuEvent == 2216) {
                if (PlayerProfile.getInstance().goldgameTickets > 0) {
                    this.menuScreen.playGoldenGame();
                    return;
                } else {
                    if (!PlayerProfile.getInstance().isFullActivated()) {
                        ((MainMenuView) this.menuScreen.gameView.getLoop().getScreen()).showActivate();
                        return;
                    }
                    mainMenuView = (MainMenuView) this.menuScreen.gameView.getLoop().getScreen();
                    mainMenuView.showTicketShop();
                    return;
                }
            }
            // Unlike 2216, this starts the gold game without checking tickets.
            if (menuEvent == 2218) {
                this.menuScreen.playGoldenGame();
                return;
            }
            if (menuEvent == 1512) {
                // Achievement (1512) and ladder (1514) share one gate: a levelProgress of zero or
                // below shows the same toast as the 1511 check.
                if (PlayerProfile.getInstance().levelProgress <= 0) {
                    Utils.showToast("\u7b2c1\u5173\u540e\u5f00\u542f");
                    return;
                } else {
                    this.menuScreen.showAchievement();
                    return;
                }
            }
            if (menuEvent == 1514) {
                if (PlayerProfile.getInstance().levelProgress <= 0) {
                    Utils.showToast("\u7b2c1\u5173\u540e\u5f00\u542f");
                    return;
                } else {
                    this.menuScreen.showLadder();
                    return;
                }
            }
            if (menuEvent == 1502) {
                this.menuScreen.showExitDialog();
                return;
            }
            if (menuEvent == 1503) {
                // Turning sound off clears both musicOn and soundOn and saves them. Music is then
                // paused only when the screen's musicActive is set, while event 1504 sets both
                // flags back and resumes without that check.
                PlayerProfile.getInstance().musicOn = false;
                PlayerProfile.getInstance().soundOn = false;
                PlayerProfile.getInstance().saveSettings(null);
                if (this.menuScreen.musicActive) {
                    MusicManager.pause();
                    return;
                }
                return;
            }
            if (menuEvent == 1504) {
                PlayerProfile.getInstance().musicOn = true;
                PlayerProfile.getInstance().soundOn = true;
                PlayerProfile.getInstance().saveSettings(null);
                MusicManager.resume();
                return;
            }
            if (menuEvent == 1505) {
                this.menuScreen.showStory();
                return;
            }
            if (menuEvent == 2101) {
                // Daily login award. Today's date, formatted as the eight digits yyyyMMdd, is
                // parsed into a long for systemDate, and a reward row is then chosen from
                // GameConfig.effectValues using dailyRewards.
                final String DATE_FORMAT = "yyyyMMdd";
                final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                final Calendar c = Calendar.getInstance();
                final String sysDate = sdf.format(c.getTime());
                PlayerProfile pp = PlayerProfile.getInstance();
                pp.systemDate = Long.parseLong(sysDate);
                int gold = 0;
                int gas = 0;
                int missile = 0;
                int lightning = 0;
                // Rows 0 to length-2 form a fixed schedule indexed by dailyRewards, with the
                // columns gold, lightning, missile and gas in that order. For example, with 5
                // rows, counts 0 to 3 read their own row and counts from 4 onward fall to the last
                // row.
                if (pp.dailyRewards < (GameConfig.effectValues.length - 1)) {
                    int i = pp.dailyRewards;
                    gold = Math.round(GameConfig.effectValues[i][0]);
                    lightning = Math.round(GameConfig.effectValues[i][1]);
                    missile = Math.round(GameConfig.effectValues[i][2]);
                    gas = Math.round(GameConfig.effectValues[i][3]);
                } else {
                    // past the table's end: fixed gold plus one randomly weighted item
                    int i = GameConfig.effectValues.length - 1;
                    gold = Math.round(GameConfig.effectValues[i][0]);
                    // The last row's columns 1 to 3 become weights. Index 0 grants one lightning,
                    // index 1 one missile and any other index one gas, so exactly one item is
                    // given; column 0 still supplies a fixed gold amount.
                    int selector = Utils.pickWeightedIndex(new float[]{GameConfig.effectValues[i][1], GameConfig.effectValues[i][2], GameConfig.effectValues[i][3]});
                    if (selector == 0) {
                        gas = 0;
                        missile = 0;
                        lightning = 1;
                    } else if (selector == 1) {
                        gas = 0;
                        missile = 1;
                        lightning = 0;
                    } else {
                        gas = 1;
                        missile = 0;
                        lightning = 0;
                    }
                }
                // The counter advances after the row has been chosen, so the next login reads the
                // following row, and the report below receives the incremented value.
                pp.dailyRewards++;
                pp.wasReset = true;
                pp.addGold(gold);
                pp.addLightning(lightning);
                pp.addMissile(missile);
                pp.addGas(gas);
                // Guide step 1 advances to 2 and sets guideGlobalRank to 1, which events 2211 and
                // 2223 later test before showing the global rank guide.
                if (pp.guideLoginAward == 1) {
                    pp.guideLoginAward = 2;
                    pp.guideGlobalRank = 1;
                }
                // Saved once, after the counter, the flags and every item grant have been applied.
                pp.save();
                SoundManager.getInstance().playSoundOnce("purchase_success");
                mainMenuView = (MainMenuView) this.menuScreen.gameView.getLoop().getScreen();
                mainMenuView.hideLoginAward();
                // Each entry is {item type, count}: 1 gold, 2 missile, 3 gas and 4 lightning,
                // matching the variables above. The dialog's follow-up event is 2211, and its text
                // depends on whether the VIP level is at least 2.
                int[][] items = new int[4][];
                items[0] = new int[]{1, gold};
                items[1] = new int[]{2, missile};
                items[2] = new int[]{3, gas};
                items[3] = new int[]{4, lightning};
                mainMenuView.showAwardsWith(items, 2211, PlayerProfile.getInstance().getVipLevel() >= 2 ? "\u4e3b\u4eba\uff0c\u6bcf\u5929\u767b\u9646\u6e38\u620f\u90fd\u53ef\u4ee5\u9886\u53d6\u5956\u52b1\u54e6\uff5e\uff01" : "\u4e3b\u4eba\uff0c\u5f00\u542f2\u7ea7VIP\u6bcf\u5929\u53ef\u4ee5\u9886\u53d6\u989d\u5916\u5956\u52b1\u54e6\uff5e\uff01");
                Analytics.getInstance().sendDailyAwardReport(pp.dailyRewards);
                return;
            }
            // 3301 and 2503 branch on the static isFlag4Set: when it is set the action runs, and
            // when it is not the unpurchase prompt is shown with 10 or 0 respectively.
            if (menuEvent == 3301) {
                if (PlayerProfile.isFlag4Set()) {
                    this.menuScreen.purchaseBonusTicket();
                    return;
                } else {
                    this.menuScreen.showUnpurchasePrompt(10);
                    return;
                }
            }
            if (menuEvent == 3302) {
                this.menuScreen.closeTicketShop();
                return;
            }
            if (menuEvent == 1506) {
                this.menuScreen.postLoadTask();
                return;
            }
            if (menuEvent == 1509) {
                // Opens a fixed web address through an ACTION_VIEW intent started from the screen;
                // startActivity throws ActivityNotFoundException if no app can handle the intent.
                Uri link = Uri.parse("http://www.play.cn");
                Intent intent = new Intent(Intent.ACTION_VIEW, link);
                this.menuScreen.startActivity(intent);
                return;
            }
            if (menuEvent == 1516) {
                this.menuScreen.showAchievement();
                return;
            }
            if (menuEvent == 1517) {
                this.menuScreen.goToCarSelect("guideSaleCar7");
                return;
            }
            // Reached from the daily award dialog. With VIP level 2 or more and needsRefresh
            // false, a bonus is added and three items of count 2 are shown, and that dialog chains
            // to 2223. Either path reaches the global rank guide only when guideGlobalRank is 1.
            if (menuEvent == 2211) {
                PlayerProfile pp = PlayerProfile.getInstance();
                if (pp.getVipLevel() >= 2 && !pp.needsRefresh) {
                    pp.addPowerItemBonus();
                    SoundManager.getInstance().playSoundOnce("purchase_success");
                    mainMenuView = (MainMenuView) this.menuScreen.gameView.getLoop().getScreen();
                    mainMenuView.hideLoginAward();
                    int[][] items = new int[3][];
                    items[0] = new int[]{2, 2};
                    items[1] = new int[]{3, 2};
                    items[2] = new int[]{4, 2};
                    mainMenuView.showAwardsWith(items, 2223, "\u4e3b\u4eba\uff0c\u8bf7\u9886\u53d6\u5f53\u65e52\u7ea7VIP\u989d\u5916\u5956\u52b1\uff01");
                    return;
                }
                if (PlayerProfile.getInstance().guideGlobalRank == 1) {
                    this.menuScreen.showGlobalRankGuide();
                    return;
                }
                return;
            }
            if (menuEvent == 2223) {
                if (PlayerProfile.getInstance().guideGlobalRank == 1) {
                    this.menuScreen.showGlobalRankGuide();
                    return;
                }
                return;
            }
            if (menuEvent == 2503) {
                if (PlayerProfile.isFlag4Set()) {
                    this.menuScreen.claimCompletionReward();
                    return;
                } else {
                    this.menuScreen.showUnpurchasePrompt(0);
                    return;
                }
            }
            // Ids that no branch matches return without action, after the button sound has already
            // played.
            if (menuEvent == 2501) {
                this.menuScreen.openStarRewardPanel();
                return;
            } else {
                if (menuEvent == 2207) {
                    mainMenuView = (MainMenuView) this.menuScreen.gameView.getLoop().getScreen();
                    mainMenuView.hideActivate();
                    return;
                }
                return;
            }
        }
        // Touch is re-enabled before the daily award is checked.
        if ((what & 0x10000000) == 0x10000000) {
            int eventType = what - 0x10000000;
            // Only id 1000 acts in this category; any other id falls through to the end of the
            // method.
            if (eventType == 1000) {
                this.menuScreen.gameView.setTouchEnabled(true);
                this.menuScreen.checkDailyAward();
            }
        }
    }
}
