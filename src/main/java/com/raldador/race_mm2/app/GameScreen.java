/*
 * Runs one race session as an Android activity. It stacks a 3D race view and a HUD overlay in one
 * frame, turns touch and accelerometer input into a steering flag and rate, and shows results,
 * rewards and purchase prompts through the HUD's MainScreen. Other code reaches the activity
 * through static helpers that take the screen as an argument, and the post methods queue work on
 * messageHandler, so onCreate must run before any of them. requestPayment opens a payment, and
 * onPaymentResult acts on its outcome while pendingType is 1. Leaving the race clears flag_active,
 * stops the views and hands over to CleanupScreen with the next screen named in the intent.
 */
package com.raldador.race_mm2.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bridero.speed.car.RaceResult;
import com.bridero.speed.car.CarSpec;
import com.bridero.speed.car.CarState;
import com.bridero.speed.car.ControlSettings;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.Analytics;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.road.GameView3D;
import com.bridero.speed.xui.achieve.MainScreen;
import com.bridero.speed.xui.core.GameView;
import com.bridero.speed.xui.core.ScreenCallback;

import java.util.ArrayList;

import sdk.billing.Billing;
import app.ui.FloatUtil;

public class GameScreen extends Activity implements SensorEventListener, ScreenCallback {
    private FrameLayout mainLayout;
    GameView3D gameView;
    GameView hudView;
    /**
     * Parsed from the "game_mode" extra. 1 selects the bounty wording in analytics and labels, and
     * 0 is used when the extra is empty.
     */
    int gameMode;
    private GameScreenMessageHandler messageHandler;
    SensorManager sensorMgr;
    Sensor accelSensor;
    PurchasedItemHandler eventHandler;
    private boolean flag_needKillProcess = false;

    /**
     * Stays true until returnToCarSelect or returnToMainMenu clears it. onPause pauses music and
     * may open the pause menu only while it is true.
     */
    boolean flag_active = true;
    /**
     * Only setMusicFlag sets this, and onResume resumes music only when it is true.
     */
    boolean flag_musicOff = false;
    /**
     * Set when an item button opens a buy prompt. grantPurchasedItem resumes the HUD loop only if
     * it is set, and clearPurchasing resets it.
     */
    boolean flag_purchasing = false;
    /**
     * Car index used by the gift package for payment codes 12 to 14. showLevelGoal sets it to 4 or
     * 5, whichever car is still available, and showBonusTimeBought maps it to an analytics
     * variant.
     */
    int purchasePriceIdx = 4;
    private boolean flag_controlling = false;
    /**
     * Signed steering rate: positive steers left, negative steers right, and zero means no
     * steering.
     */
    private float controlDir = 0.0F;
    /**
     * Action index of the finger that last took over touch steering. A pointer-up ends steering
     * only when its index matches this one.
     */
    private int controlPointerId = 0;
    int sampleRate = SensorManager.SENSOR_DELAY_GAME;
    /**
     * Sliding window of recent accelerometer Y readings, stored as Float. It is trimmed to at most
     * seven entries and cleared whenever steering stops.
     */
    private ArrayList samples = new ArrayList();
    /**
     * 0 means no payment is open. requestPayment sets it to 1, and clearPendingPayment is the only
     * place shown that sets it back to 0.
     */
    int pendingType = 0;
    /**
     * Code of the last requested payment. onPaymentResult dispatches on it.
     */
    int pendingCode = -1;
    /**
     * Details of the last buy prompt, stored by showBuyPrompt so they outlive that call.
     */
    String buyTitle;
    int buyCodeIndex;
    int buyCount;

    /**
     * Grants the gift package tied to car packageIndex: items, bounty tickets and gold, then the
     * car itself, which becomes the selected car. The car's available flag is cleared only if it
     * was set, so the unlock achievement fires once. Car 4 takes the smaller gold amount and
     * message, and any other index takes the larger one. The profile is saved once after all
     * changes, and then the HUD swaps the parcel popup for the award display.
     */
    private void giftNextLevelPackage(int packageIndex) {
        PlayerProfile profile = PlayerProfile.getInstance();
        if (packageIndex == 4) {
            profile.addGold(1100000);
        } else {
            profile.addGold(1800000);
        }
        profile.addMissile(6);
        profile.addLightning(6);
        profile.addGas(6);
        profile.goldgameTickets += 3;
        CarState car = PlayerProfile.getInstance().cars[packageIndex];
        if (car.available) {
            car.available = false;
            com.bridero.speed.data.AchievementManager.getInstance().onCarUnlocked();
        }
        profile.carIndex = packageIndex;
        String rewardMessage;
        if (packageIndex == 4) {
            profile.addGold(1100000);
            rewardMessage = "同时获得：极速飞驰x6、爆裂飞弹x6、雷霆万击x6、赏金门票x3、金币x110万";
        } else {
            profile.addGold(1800000);
            rewardMessage = "同时获得：极速飞驰x6、爆裂飞弹x6、雷霆万击x6、赏金门票x3、金币x180万";
        }
        profile.save();
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("purchase_success");
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("game_congratulation");
        // The HUD loop's current screen must be a MainScreen; otherwise this cast throws
        // ClassCastException.
        MainScreen screen = (MainScreen) hudView.getLoop().getScreen();
        screen.hideParcelPopup();
        screen.updateParcelVisibility();
        CarSpec spec = (CarSpec) LevelManager.getInstance().carProfiles.get(packageIndex);
        // car type 1..6 maps to reward icons 6..11
        screen.showAwardsWith(new int[][]{
                {spec.id == 1 ? 6 : spec.id == 2 ? 7 : spec.id == 3 ? 8 : spec.id == 4 ? 9 : spec.id == 5 ? 10 : spec.id == 6 ? 11 : 8, 1}
        }, 2221, rewardMessage);
        // Payment outcomes end with HUD touch enabled on both paths. This is the success path for
        // codes 12 to 14; the failure path in onPaymentResult does the same.
        hudView.setTouchEnabled(true);
        Analytics.getInstance().logCarAcquired(packageIndex, "通过礼包或者抽奖");
        Analytics.getInstance().sendCarPackReport("在游戏界面");
    }

    /**
     * Maps each countdown tick to a banner. Counts 3, 2, 1 and 0 show their own banner; 3 also
     * raises the start banner and 0 lowers it. Any other count, such as the trailing -1, shows
     * banner -1.
     */
    static void updateCountdown(GameScreen screen, int count) {
        // the last message (-1) comes a second after the green light, maybe after the race is gone
        if (screen.gameView == null) {
            return;
        }
        if (count == 3) {
            screen.gameView.showGoBanner(3);
            screen.gameView.setStartBanner(true);
        } else if (count == 2) {
            screen.gameView.showGoBanner(2);
        } else if (count == 1) {
            screen.gameView.showGoBanner(1);
        } else if (count == 0) {
            screen.gameView.showGoBanner(0);
            screen.gameView.setStartBanner(false);
        } else {
            screen.gameView.showGoBanner(-1);
        }
    }

    /**
     * Builds the finish popup from a RaceResult. goldBefore subtracts info.rank from the current
     * gold check: for example, 5000 with rank 300 gives 4700. buildReward grants the reward before
     * the popup appears, so the popup only displays it.
     */
    static void showRaceResult(GameScreen screen, RaceResult info) {
        int goldBefore = PlayerProfile.getInstance().computeGoldCheck() - info.rank;
        Object[] reward;
        // unactivated players finishing first (place 1 in the race result) get the car as reward
        if (!PlayerProfile.getInstance().isFullActivated() && info.level == 1) {
            // buildReward(7, 1) forces the fixed car gift into slot 2, while (-1, -1) asks
            // buildReward to roll a random reward.
            reward = buildReward(7, 1);
        } else {
            reward = buildReward(-1, -1);
        }
        screen.hudView.getLoop().resume();
        ((MainScreen) screen.hudView.getLoop().getScreen())
                .showPopup(info.level, info.resultText, info.bestTimeText, info.rank, goldBefore, (int[]) reward[0],
                ((Integer) reward[1]).intValue(), (String) reward[2], ((Integer) reward[3]).intValue(),
                info.newRecord, info.gameMode, info.multiplier, info.firstClear);
        screen.hudView.setTouchEnabled(true);
        if (info.newRecord) {
            com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("break_record");
            com.bridero.speed.data.AchievementManager.getInstance().onRecordBroken();
        }
        // Queues command 15 with no data to arrive 2000 ms later. showLevelGoal and showVipUnlock
        // queue the same command.
        screen.postCommandWithData(15, null, 2.0F);
    }

    static void goToCarSelect(GameScreen screen, String followUp) {
        screen.returnToCarSelect(followUp);
    }

    /**
     * Adds count of the bought item and picks its award icon. Type 1 adds gas with icon 4, type 2
     * adds missiles with icon 2, and type 3 adds lightning with the default icon 3. Any other type
     * adds nothing and shows icon 4. Power items are saved before the HUD stats refresh.
     */
    static void grantPurchasedItem(GameScreen screen, String itemName, int itemType, int count) {
        int icon = 3;
        PlayerProfile profile = PlayerProfile.getInstance();
        if (itemType == 1) {
            profile.addGas(count);
            icon = 4;
        } else if (itemType == 2) {
            profile.addMissile(count);
            icon = 2;
        } else if (itemType == 3) {
            profile.addLightning(count);
        } else {
            icon = 4;
        }
        profile.savePowerItems(null);
        screen.gameView.getHud().updateStats();
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("purchase_success");
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("shop_purchased_item");
        MainScreen hud = (MainScreen) screen.hudView.getLoop().getScreen();
        hud.hideMessage();
        hud.showAwardsWith(new int[][]{{icon, count}}, 2213, String.format("获得%d个%s。", count, itemName));
        // Only purchases started from an in-race item button set flag_purchasing, so only they
        // resume the HUD loop here.
        if (screen.flag_purchasing) {
            screen.hudView.getLoop().resume();
        }
        screen.hudView.setTouchEnabled(true);
        // The analytics code is the item type plus 100, so type 2 reports 102; the level is given
        // as lastPlayed + 1.
        Analytics.getInstance().sendPowerItemPurchased(itemType + 100, "购买" + itemName,
                Integer.toString(PlayerProfile.getInstance().lastPlayed + 1));
    }

    /**
     * Leaves pendingType at 1 on both paths, so clearPendingPayment must run before requestPayment
     * will start another payment. On success, code 0 grants the bonus rewards, 9 unlocks VIP, 11
     * grants bonus time, and 12 to 14 grant the gift package for purchasePriceIdx. On failure, the
     * listed codes only re-enable HUD touch. Unknown codes do nothing in either case.
     */
    static void onPaymentResult(GameScreen screen, boolean success) {
        // pendingType 1 marks a payment in progress for pendingCode
        if (screen.pendingType == 1) {
            if (success) {
                switch (screen.pendingCode) {
                    case 0:
                        screen.showBonusRewards();
                        break;
                    case 1:
                        {
                            // Codes 1 to 3 are not granted inline; they go to eventHandler as a
                            // message whose what equals the code.
                            Message msg = screen.eventHandler.obtainMessage();
                            msg.what = 1;
                            screen.eventHandler.sendMessage(msg);
                            break;
                        }
                    case 2:
                        {
                            Message msg = screen.eventHandler.obtainMessage();
                            msg.what = 2;
                            screen.eventHandler.sendMessage(msg);
                            break;
                        }
                    case 3:
                        {
                            Message msg = screen.eventHandler.obtainMessage();
                            msg.what = 3;
                            screen.eventHandler.sendMessage(msg);
                            break;
                        }
                    case 9:
                        screen.showVipUnlock();
                        break;
                    case 11:
                        screen.showBonusTimeBought();
                        break;
                    case 12:
                    case 13:
                    case 14:
                        screen.giftNextLevelPackage(screen.purchasePriceIdx);
                        break;
                    default:
                        break;
                }
            } else {
                switch (screen.pendingCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        screen.hudView.setTouchEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns {offsets, giftPosition, rewardText, giftValue}. A non-negative giftType is a fixed
     * gift placed in slot 2. Otherwise, LevelManager.rollRewards supplies the type and value, and
     * Utils.randomInt(0, 5) supplies the slot. offsets comes from Utils.shuffledIndices(5), and
     * the gift's type then overwrites the chosen slot. The reward is granted and saved here, with
     * the save call matching what changed: cars, power items or stats.
     */
    private static Object[] buildReward(int giftType, int giftValue) {
        int giftPosition;
        if (giftType >= 0) {
            giftPosition = 2;
        } else {
            LevelManager.getInstance();
            int[] rewardSet = LevelManager.rollRewards();
            giftType = rewardSet[0];
            giftValue = rewardSet[1];
            giftPosition = Utils.randomInt(0, 5);
        }
        int[] offsets = Utils.shuffledIndices(5);
        offsets[giftPosition] = giftType;
        PlayerProfile profile = PlayerProfile.getInstance();
        // Type 7 always unlocks and selects car 2. Types 2, 3 and 4 add missiles, lightning and
        // gas, and any other type is treated as gold.
        if (giftType == 7) {
            CarState car = PlayerProfile.getInstance().cars[2];
            if (car.available) {
                car.available = false;
                com.bridero.speed.data.AchievementManager.getInstance().onCarUnlocked();
            }
            profile.carIndex = 2;
            profile.saveCars(null);
        } else if (giftType == 2) {
            profile.addMissile(giftValue);
            profile.savePowerItems(null);
        } else if (giftType == 3) {
            profile.addLightning(giftValue);
            profile.savePowerItems(null);
        } else if (giftType == 4) {
            profile.addGas(giftValue);
            profile.savePowerItems(null);
        } else {
            profile.addGold(giftValue);
            profile.saveStats(null);
        }
        String rewardText;
        if (giftType == 7) {
            rewardText = "哇！主人恭喜你！\n解锁了［玛莎拉蒂－朱雀］！";
        } else if (giftType == 2) {
            rewardText = String.format("哇！主人恭喜你！\n获得了［%d个爆裂飞弹］！", giftValue);
        } else if (giftType == 3) {
            rewardText = String.format("哇！主人恭喜你！\n获得了［%d个雷霆万击］！", giftValue);
        } else if (giftType == 4) {
            rewardText = String.format("哇！主人恭喜你！\n获得了［%d个极速飞驰］！", giftValue);
        } else if (giftValue % 10000 == 0) {
            rewardText = String.format("哇！主人恭喜你！\n获得了［%d万金币］！", giftValue / 10000);
        } else {
            rewardText = String.format("哇！主人恭喜你！\n获得了［%d金币］！", giftValue);
        }
        // giftValue is autoboxed to Integer, which is what lets showRaceResult cast reward[3] to
        // Integer.
        return new Object[]{offsets, new Integer(giftPosition), rewardText, giftValue};
    }

    /**
     * Opens a two-button HUD message giving the quantity, item name and price. The item details
     * are stored in fields first.
     */
    final void showBuyPrompt(String itemName, String price, int codeIndex, int quantity) {
        this.buyTitle = itemName;
        this.buyCodeIndex = codeIndex;
        this.buyCount = quantity;
        MainScreen screen = (MainScreen) hudView.getLoop().getScreen();
        screen.showMessage(String.format("购买%d个%s需要%s元", quantity, itemName, price), 2330, 2331);
    }

    static void setMusicFlag(GameScreen screen) {
        screen.flag_musicOff = true;
    }

    /**
     * Calls gameView.beginBlock() and enables HUD touch, then highlights one item button. Items 2
     * and 3 share a box size and x position at different heights, and item 1 uses a larger box at
     * x 670. Any other item is blocked with no overlay.
     */
    static void showItemGuide(GameScreen screen, int item) {
        screen.gameView.beginBlock();
        screen.hudView.setTouchEnabled(true);
        MainScreen hud = (MainScreen) screen.hudView.getLoop().getScreen();
        if (item == 2) {
            hud.showGuideOverlay(24, 239, 86, 88, 2703);
        } else if (item == 3) {
            hud.showGuideOverlay(24, 150, 86, 88, 2704);
        } else if (item == 1) {
            hud.showGuideOverlay(670, 217, 105, 111, 2702);
        }
    }

    /**
     * Shows the lose popup with the level goal. It then offers the parcel for car 4 if that car is
     * still available, otherwise for car 5, and records the choice in purchasePriceIdx for a later
     * gift package. If neither car is available, no parcel appears and purchasePriceIdx keeps its
     * old value.
     */
    static void showLevelGoal(GameScreen screen, RaceResult info) {
        screen.hudView.getLoop().resume();
        MainScreen hud = (MainScreen) screen.hudView.getLoop().getScreen();
        hud.showLosePopup("目标：" + info.goalText);
        screen.hudView.setTouchEnabled(true);
        if (PlayerProfile.getInstance().cars[4].available) {
            screen.purchasePriceIdx = 4;
            hud.showParcelPopup(screen.purchasePriceIdx);
        } else if (PlayerProfile.getInstance().cars[5].available) {
            screen.purchasePriceIdx = 5;
            hud.showParcelPopup(screen.purchasePriceIdx);
        }
        screen.postCommandWithData(15, null, 2.0F);
    }

    /**
     * Leaves for the car select screen through CleanupScreen, passing followUp as
     * next_screen_param. flag_active is cleared first because finish() leads to onPause.
     * Otherwise, onPause would pause music and open the pause menu on a view that is already
     * stopped and cleaned up.
     */
    private void returnToCarSelect(String followUp) {
        com.bridero.speed.data.AchievementManager.getInstance().pause();
        flag_active = false;
        if (gameView != null) {
            gameView.stopRunning();
            gameView.cleanup();
        }
        finish();
        Intent intent = new Intent();
        intent.setClass(this, CleanupScreen.class);
        intent.putExtra("next_screen", "SelectCarScreen");
        intent.putExtra("next_screen_param", followUp);
        startActivity(intent);
    }

    /**
     * Starts a payment only when none is pending. pendingCode is stored even for a negative code,
     * but a negative code starts nothing and leaves pendingType at 0. The GameScreenListener wraps
     * this screen so the billing result can reach it.
     */
    static void requestPayment(GameScreen screen, int code) {
        if (screen.pendingType == 0) {
            screen.pendingCode = code;
            if (screen.pendingCode >= 0) {
                screen.pendingType = 1;
                Billing.pay(code, new GameScreenListener(screen));
            }
        }
    }

    static void grantGiftPackage(GameScreen screen, int packageIndex) {
        screen.giftNextLevelPackage(packageIndex);
    }

    /**
     * Outcome of payment code 9: raises VIP to level 2, saves, and replaces the first-purchase
     * popup with a confirmation label. The analytics label names the bounty result page in mode 1
     * and otherwise the level numbered lastPlayed + 1.
     */
    final void showVipUnlock() {
        PlayerProfile profile = PlayerProfile.getInstance();
        profile.upgradeVipLevel(2);
        profile.save();
        com.bridero.speed.data.AchievementManager.getInstance().onVipOpened();
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("purchase_success");
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("game_congratulation");
        MainScreen screen = (MainScreen) hudView.getLoop().getScreen();
        screen.hideFirstPurchasePopup();
        screen.showLabel("主人，恭喜你开启了VIP（2级）功能！\n4倍过关奖励！\n每日奖励额外道具！\n获赠1张赏金门票！", 2214, true);
        hudView.setTouchEnabled(true);
        postCommandWithData(15, null, 2.0F);
        Analytics.getInstance().sendPurchaseVipReport(gameMode == 1 ? "在赏金结算页面" : "在第" + (profile.lastPlayed + 1) + "关胜利结算页面");
    }

    static void showNoticeIfPending(GameScreen screen) {
        if (com.bridero.speed.data.AchievementManager.getInstance().hasPendingNotice()) {
            ((MainScreen) screen.hudView.getLoop().getScreen()).showNotice();
        }
    }

    /**
     * Resumes the HUD loop and enables its touch before asking MainScreen for the pause menu.
     * Callers block gameView first, so the race halts while the HUD stays live.
     */
    private void showPauseMenu() {
        hudView.getLoop().resume();
        hudView.setTouchEnabled(true);
        MainScreen screen = (MainScreen) hudView.getLoop().getScreen();
        screen.showPause();
    }

    /**
     * Unlike returnToCarSelect, this passes no next_screen_param to CleanupScreen.
     */
    static void returnToMainMenu(GameScreen screen) {
        com.bridero.speed.data.AchievementManager.getInstance().pause();
        // Same ordering as returnToCarSelect: flag_active is cleared before the view is released.
        screen.flag_active = false;
        if (screen.gameView != null) {
            screen.gameView.stopRunning();
            screen.gameView.cleanup();
        }
        screen.finish();
        Intent intent = new Intent();
        intent.setClass(screen, CleanupScreen.class);
        intent.putExtra("next_screen", "MainMenuScreen");
        screen.startActivity(intent);
    }

    /**
     * Outcome of payment code 0: claims the new-player bonus, saves, and shows five award rows
     * whose counts come from GameConfig.maxCounts. Only the first of those counts goes through
     * Utils.decodeValue. The analytics page and event names depend on gameMode.
     */
    final void showBonusRewards() {
        PlayerProfile profile = PlayerProfile.getInstance();
        profile.claimNewPlayerBonus();
        profile.save();
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("purchase_success");
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("game_congratulation");
        MainScreen screen = (MainScreen) hudView.getLoop().getScreen();
        screen.hideActivation();
        screen.showAwards(new int[][]{
                {6, 1},
                {1, Utils.decodeValue(GameConfig.maxCounts[0])},
                {4, GameConfig.maxCounts[1]},
                {2, GameConfig.maxCounts[2]},
                {3, GameConfig.maxCounts[3]}
        });
        hudView.setTouchEnabled(true);
        Analytics.getInstance().trackPage(gameMode == 1 ? "赏金关卡" : "剧情关卡");
        Analytics.getInstance().trackEvent(gameMode == 1 ? "赏金关卡激活" : "剧情关卡激活");
    }

    /**
     * Example: with lastPlayed 3, levelProgress 5 and 10 levels, the result is min(min(5, 9), 4) =
     * 4. With lastPlayed already 5, it stays 5. Bests are saved, and then the car select screen
     * opens with "show".
     */
    static void advanceLevel(GameScreen screen) {
        PlayerProfile profile = PlayerProfile.getInstance();
        // Never moves past the furthest level reached or the last level; there, lastPlayed stays.
        profile.lastPlayed = Math.min(Math.min(profile.levelProgress, LevelManager.getInstance().levels.size() - 1), profile.lastPlayed + 1);
        profile.saveBests(null);
        screen.returnToCarSelect("show");
    }

    /**
     * Runs when back is pressed during activation. It overwrites activationFlags and saves. It
     * then either closes activation with a bounty-mode label or with a daily-login label. When
     * neither guide flag is 1, it keeps activation open and shows a two-button message instead.
     * Every branch enables HUD touch.
     */
    final void showModePrompt() {
        PlayerProfile profile = PlayerProfile.getInstance();
        profile.activationFlags = 8195;
        profile.save();
        MainScreen screen = (MainScreen) hudView.getLoop().getScreen();
        if (profile.guideGoldMode == 1) {
            screen.hideActivation();
            ((MainScreen) hudView.getLoop().getScreen()).showLabel("主人，赏金模式已开启，快去体验吧！", 2327, true);
            hudView.setTouchEnabled(true);
        } else if (profile.guideLoginAward == 1) {
            screen.hideActivation();
            ((MainScreen) hudView.getLoop().getScreen()).showLabel("主人，现在可以领取每日登陆奖励啦！", 2205, false);
            hudView.setTouchEnabled(true);
        } else {
            screen.showMessage("主人，激活游戏后我才能继续陪伴你哦！", 2206, 2207);
            hudView.setTouchEnabled(true);
        }
        Analytics.getInstance().trackEvent(gameMode == 1 ? "赏金关卡取消激活" : "剧情关卡取消激活");
    }

    /**
     * Outcome of payment code 11: shows a fixed gold award and logs the purchase. purchasePriceIdx
     * 4, 5 and 6 give variant 1, 2 and 3, and any other value gives variant 0. The variant is
     * added to 200 for the logged code and indexes scoreThresholds and opponentCounts.
     */
    final void showBonusTimeBought() {
        com.bridero.speed.core.SoundManager.getInstance().playSoundOnce("purchase_success");
        MainScreen screen = (MainScreen) hudView.getLoop().getScreen();
        screen.hideGoldGamePopup();
        screen.showAwardsWith(new int[][]{{1, 500000}}, 2215, "付费成功，获赠50万金币！");
        hudView.setTouchEnabled(true);
        Analytics.getInstance().sendGoldExtendReport("购买赏金延时");
        int variant = 0;
        if (purchasePriceIdx == 4) {
            variant = 1;
        } else if (purchasePriceIdx == 5) {
            variant = 2;
        }
        if (purchasePriceIdx == 6) {
            variant = 3;
        }
        Analytics.getInstance().logPurchase(200 + variant, Utils.decodeValue(LevelManager.scoreThresholds[variant]),
                LevelManager.opponentCounts[variant], "购买赏金延时");
    }

    static void showCarSelect(GameScreen screen) {
        screen.returnToCarSelect("show");
    }

    static void showDailyLoginPrompt(GameScreen screen) {
        ((MainScreen) screen.hudView.getLoop().getScreen()).showLabel("主人，现在可以领取每日登陆奖励啦！", 2205, false);
        screen.hudView.setTouchEnabled(true);
    }

    static void clearPurchasing(GameScreen screen) {
        screen.flag_purchasing = false;
    }

    /**
     * Ends the gameView block before closing the gold game popup.
     */
    static void closeHint(GameScreen screen) {
        screen.gameView.endBlock();
        ((MainScreen) screen.hudView.getLoop().getScreen()).hideGoldGamePopup();
    }

    static void showBountyModeOpened(GameScreen screen) {
        ((MainScreen) screen.hudView.getLoop().getScreen()).showLabel("主人，赏金模式已开启，快去体验吧！", 2327, true);
        screen.hudView.setTouchEnabled(true);
    }

    /**
     * Switches between tilt and touch steering. Leaving tilt unregisters the listener and nulls
     * accelSensor, so onResume will not register it again. Entering tilt fetches the accelerometer
     * and registers it at sampleRate. The HUD sprite and toast follow the new mode, and the HUD
     * loop is paused at the end.
     */
    static void toggleControlMode(GameScreen screen) {
        ControlSettings settings = ControlSettings.getInstance();
        // mode 2 is tilt control, mode 1 is touch buttons
        if (settings.getControlMode() == 2) {
            settings.setControlMode(1);
            screen.sensorMgr.unregisterListener(screen);
            screen.accelSensor = null;
        } else {
            settings.setControlMode(2);
            screen.accelSensor = screen.sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            screen.sensorMgr.registerListener(screen, screen.accelSensor, screen.sampleRate);
        }
        screen.gameView.getHud().updateModeSprite(settings.getControlMode());
        Utils.showToast(settings.getControlMode() == 2 ? "重力操作" : "按键操作");
        screen.hudView.getLoop().pause();
    }

    /**
     * After this reset, requestPayment accepts a new code.
     */
    static void clearPendingPayment(GameScreen screen) {
        screen.pendingType = 0;
    }

    /**
     * Left empty; ScreenCallback requires it.
     */
    @Override
    public final void onReady() {
    }

    /**
     * Queues cmd on messageHandler, OR'd with a flag bit that differs from those of the other post
     * methods. A positive delay in seconds is rounded to milliseconds, so 0.25 gives 250 ms; a
     * zero or negative delay sends at once. A cmd of 16777216 or more would share bits with those
     * flags.
     */
    public final void postCommand(int cmd, float delay) {
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 268435456 | cmd;
        if (delay > 0.0F) {
            this.messageHandler.sendMessageDelayed(msg, Math.round(delay * 1000.0F));
        } else {
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Same as postCommand, but with its own flag bit and data carried in msg.obj. With cmd 15 and
     * delay 2.0, the message arrives after 2000 ms.
     */
    public final void postCommandWithData(int cmd, Object data, float delay) {
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 16777216 | cmd;
        msg.obj = data;
        if (delay > 0.0F) {
            this.messageHandler.sendMessageDelayed(msg, Math.round(delay * 1000.0F));
        } else {
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Sent at once with the track name in obj and no cmd bits.
     */
    public final void postMusic(String name) {
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 67108864;
        msg.obj = name;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * arg1 is always 0 and arg2 carries stop. The delay is rounded as in postCommand.
     */
    public final void postSound(String name, int stop, float delay) {
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 33554432;
        msg.obj = name;
        msg.arg1 = 0;
        msg.arg2 = stop;
        if (delay > 0.0F) {
            this.messageHandler.sendMessageDelayed(msg, Math.round(delay * 1000.0F));
        } else {
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Sent at once, with cmd OR'd into yet another flag bit.
     */
    @Override
    public final void sendEvent(int cmd) {
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 134217728 | cmd;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * True while a touch or tilt handler holds steering; getSteerSpeed returns the matching signed
     * rate.
     */
    public final boolean isSteering() {
        return this.flag_controlling;
    }

    public final float getSteerSpeed() {
        return this.controlDir;
    }

    public final void postReset() {
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 536870912;
        msg.obj = null;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Only logs the collection under tag "GC".
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.v("GC", "GameScreen");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Builds the session. messageHandler is created after both views and FloatUtil, so no post
     * method may be called before that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActivity(this);
        this.eventHandler = new PurchasedItemHandler(this);
        // A missing or empty game_mode value falls back to "0", which gives mode 0.
        String modeStr = getIntent().getExtras().getString("game_mode");
        if (modeStr == null || modeStr.isEmpty()) {
            modeStr = "0";
        }
        this.gameMode = Integer.parseInt(modeStr);
        // The screen stays on during a race.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered only when the saved control mode is 2, so touch mode
        // starts without a sensor listener.
        if (ControlSettings.getInstance().getControlMode() == 2) {
            this.accelSensor = this.sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.sensorMgr.registerListener(this, this.accelSensor, this.sampleRate);
        }
        this.mainLayout = new FrameLayout(this);
        // The frame is laid out at 800 by 480 before the views are added, and setZOrderOnTop keeps
        // the HUD above the 3D view.
        this.mainLayout.layout(0, 0, 800, 480);
        setContentView(this.mainLayout);
        this.gameView = new GameView3D(this, this.gameMode);
        this.mainLayout.addView(this.gameView);
        this.hudView = new GameView(this, 105, false, this, null);
        this.hudView.setZOrderOnTop(true);
        this.mainLayout.addView(this.hudView);
        FloatUtil.init(this, this.mainLayout);
        // The post methods all go through messageHandler, so they fail with NullPointerException if
        // called before this line.
        this.messageHandler = new GameScreenMessageHandler(this);
        Billing.init(this);
        // The level sent to analytics is -1 in mode 1 and lastPlayed + 1 otherwise.
        Analytics.getInstance().sendEnterLevel(this.gameMode == 1 ? -1 : PlayerProfile.getInstance().lastPlayed + 1);
    }

    /**
     * Releases the 3D view, stops the HUD loop and disposes its screen, then removes both views
     * and nulls the fields. After that, the null checks in updateCountdown and the leave paths
     * skip them. Sound is reset last, before the optional process kill.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.clearActivity(this);
        if (this.gameView != null) {
            this.gameView.cleanup();
            this.mainLayout.removeView(this.gameView);
            this.gameView = null;
        }
        if (this.hudView != null) {
            if (this.hudView.getLoop() != null) {
                this.hudView.getLoop().stop();
                this.hudView.getLoop().getScreen().dispose();
            }
            this.mainLayout.removeView(this.hudView);
            this.hudView = null;
        }
        com.bridero.speed.core.SoundManager.getInstance().reset();
        if (this.flag_needKillProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
            this.flag_needKillProcess = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. During activation it shows the mode prompt, and
        // during a running race it pauses. Otherwise it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainScreen hud = (MainScreen) this.hudView.getLoop().getScreen();
            if (hud.isActivating()) {
                showModePrompt();
            } else if (this.gameView.isRaceRunning() && !this.gameView.isFinished()) {
                this.gameView.beginBlock();
                showPauseMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always pauses the HUD loop and unregisters the sensor. While the session is still active, it
     * also pauses music and achievements. If the race is neither blocked nor finished, it blocks
     * the race and opens the pause menu, so the player returns to that menu.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.hudView.getLoop() != null) {
            this.hudView.getLoop().pause();
        }
        if (this.flag_active) {
            MusicManager.pause();
            com.bridero.speed.data.AchievementManager.getInstance().pause();
            if (!this.gameView.isBlocked() && !this.gameView.isFinished()) {
                this.gameView.beginBlock();
                this.hudView.getLoop().resume();
                this.hudView.setTouchEnabled(true);
                showPauseMenu();
            }
        }
        this.sensorMgr.unregisterListener(this);
    }

    /**
     * Mirrors onPause. The sensor is registered again only when accelSensor is non-null, which
     * means tilt was on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.hudView.getLoop() != null) {
            this.hudView.getLoop().resume();
        }
        if (this.flag_musicOff) {
            MusicManager.resume();
        }
        if (this.accelSensor != null) {
            this.sensorMgr.registerListener(this, this.accelSensor, this.sampleRate);
        }
        com.bridero.speed.data.AchievementManager.getInstance().resume();
    }

    /**
     * Steers from the Y axis only, and only in control mode 2, using the mean of the recent
     * readings.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (ControlSettings.getInstance().getControlMode() == 2) {
            float rawAccelY = event.values[1];
            this.samples.add(new Float(rawAccelY));
            // When the eighth reading arrives, the oldest is dropped, so the mean covers at most
            // seven readings.
            if (this.samples.size() >= 8) {
                this.samples.remove(0);
            }
            float sum = 0.0F;
            for (int i = 0; i < this.samples.size(); i++) {
                sum += (Float) this.samples.get(i);
            }
            float avgAccelY = sum / this.samples.size();
            // tilt below this threshold counts as driving straight
            if (Math.abs(avgAccelY) < 1.2F) {
                this.flag_controlling = false;
                this.controlDir = 0.0F;
                this.gameView.centerSteer();
                // Clearing the window makes the next tilt start from a fresh average.
                this.samples.clear();
                return;
            }
            // Example: a mean magnitude of 2.6 gives a factor of (2.6 - 1.2) / 2.8 = 0.5, halfway
            // from 1.2 to 4.0. That factor picks the rate between 0.5 and 2.0. A negative mean
            // steers left with a positive controlDir.
            float clampedAbs = Utils.clampFloat(1.2F, 4.0F, Math.abs(avgAccelY));
            float steerFactor = (clampedAbs - 1.2F) / 2.8F;
            float rate = Utils.lerp(0.5F, 2.0F, steerFactor);
            if (avgAccelY < 0.0F) {
                this.controlDir = 0.01F * rate;
            } else {
                this.controlDir = -0.01F * rate;
            }
            // On the first reading past the threshold, steering starts: the flag is set,
            // controlDir takes the base 0.01 magnitude on the tilt's side, and the view is told
            // which side.
            if (!this.flag_controlling && this.controlDir != 0.0F) {
                boolean steerLeft = avgAccelY < 0.0F;
                this.flag_controlling = true;
                this.controlDir = steerLeft ? 0.01F : -0.01F;
                this.gameView.setSteerDirection(steerLeft);
            }
        }
    }

    /**
     * Acts only when the profile's controlMode flag is true, and always returns true, so touches
     * never reach the base Activity. gameView.hitTest resolves a tap into a HUD id: 1107 pauses,
     * 1109 toggles the camera, 1110 asks about the control mode, 1108, 1105 and 1106 are the item
     * buttons, and 1100 is the steering area.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (PlayerProfile.getInstance().controlMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int hudId = this.gameView.hitTest((int) event.getX(), (int) event.getY());
                if (hudId == 1107) {
                    com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
                    this.gameView.beginBlock();
                    showPauseMenu();
                } else if (hudId == 1109) {
                    com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
                    ControlSettings settings = ControlSettings.getInstance();
                    // Mode 0 toggles view mode between 0 and 1. Mode 1 toggles camera distance
                    // between 1 and 2 and applies it to the view. Any other mode only plays the
                    // button sound.
                    if (this.gameMode == 0) {
                        if (settings.getViewMode() == 0) {
                            settings.setViewMode(1);
                        } else {
                            settings.setViewMode(0);
                        }
                        this.gameView.getHud().updateToggles(this.gameMode);
                        Utils.showToast(settings.getViewMode() == 0 ? "车尾视角" : "驾驶员视角");
                    } else if (this.gameMode == 1) {
                        if (settings.getCameraDistance() == 1) {
                            settings.setCameraDistance(2);
                        } else {
                            settings.setCameraDistance(1);
                        }
                        this.gameView.setCameraPreset(settings.getCameraDistance());
                        this.gameView.getHud().updateToggles(this.gameMode);
                        Utils.showToast(settings.getCameraDistance() == 1 ? "近距离视角" : "远距离视角");
                    }
                } else if (hudId == 1110) {
                    com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
                    this.gameView.beginBlock();
                    this.hudView.getLoop().resume();
                    this.hudView.setTouchEnabled(true);
                    // toTouch is true when the current mode is 1, so the question offers tilt;
                    // otherwise it offers touch.
                    boolean toTouch = ControlSettings.getInstance().getControlMode() == 1;
                    MainScreen screen = (MainScreen) this.hudView.getLoop().getScreen();
                    screen.showMessage(toTouch ? "是否切换到（重力操作）模式？" : "是否切换到（按键操作）模式？", 2325, 2326);
                } else if (hudId == 1108) {
                    // All three item buttons follow one pattern. A fully activated player with
                    // stock uses the item. With none left, the race is blocked, flag_purchasing is
                    // set and a buy prompt opens: gas 6, lightning 8 and missile 10, with code
                    // index 1, 3 and 2. A player who is not fully activated uses the item with
                    // true as the second argument.
                    if (PlayerProfile.getInstance().isFullActivated()) {
                        if (PlayerProfile.getInstance().computeGasCheck() > 0) {
                            this.gameView.useItem(1, false);
                        } else {
                            com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
                            this.gameView.beginBlock();
                            this.flag_purchasing = true;
                            this.hudView.getLoop().resume();
                            this.hudView.setTouchEnabled(true);
                            String[] codeIds = GameConfig.codeIds;
                            String[] orderIds = GameConfig.orderIds;
                            showBuyPrompt(GameConfig.itemNames[1], GameConfig.getPriceLabels()[1], 1, 6);
                        }
                    } else {
                        this.gameView.useItem(1, true);
                    }
                } else if (hudId == 1105) {
                    if (PlayerProfile.getInstance().isFullActivated()) {
                        if (PlayerProfile.getInstance().computeLightningCheck() > 0) {
                            this.gameView.useItem(3, false);
                        } else {
                            com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
                            this.gameView.beginBlock();
                            this.flag_purchasing = true;
                            this.hudView.getLoop().resume();
                            this.hudView.setTouchEnabled(true);
                            String[] codeIds = GameConfig.codeIds;
                            String[] orderIds = GameConfig.orderIds;
                            showBuyPrompt(GameConfig.itemNames[3], GameConfig.getPriceLabels()[3], 3, 8);
                        }
                    } else {
                        this.gameView.useItem(3, true);
                    }
                } else if (hudId == 1106) {
                    if (PlayerProfile.getInstance().isFullActivated()) {
                        if (PlayerProfile.getInstance().computeMissileCheck() > 0) {
                            this.gameView.useItem(2, false);
                        } else {
                            com.bridero.speed.core.SoundManager.getInstance().playButtonSound();
                            this.gameView.beginBlock();
                            this.flag_purchasing = true;
                            this.hudView.getLoop().resume();
                            this.hudView.setTouchEnabled(true);
                            String[] codeIds = GameConfig.codeIds;
                            String[] orderIds = GameConfig.orderIds;
                            showBuyPrompt(GameConfig.itemNames[2], GameConfig.getPriceLabels()[2], 2, 10);
                        }
                    } else {
                        this.gameView.useItem(2, true);
                    }
                } else if (hudId == 1100) {
                    if (ControlSettings.getInstance().getControlMode() == 1) {
                        this.controlPointerId = 0;
                        // Example on an 800-wide screen: x 300 is below 400, so steering goes left
                        // with controlDir 0.01.
                        boolean goLeft = event.getX() < Utils.getScreenWidth() * 0.5F;
                        this.flag_controlling = true;
                        this.controlDir = goLeft ? 0.01F : -0.01F;
                        this.gameView.setSteerDirection(goLeft);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // In either control mode, a last finger up ends steering and clears the tilt
                // window.
                this.flag_controlling = false;
                this.controlDir = 0.0F;
                this.gameView.centerSteer();
                this.samples.clear();
            } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
                // a second finger on the other half of the screen reverses steering
                if (ControlSettings.getInstance().getControlMode() == 1 && this.flag_controlling) {
                    this.controlPointerId = event.getActionIndex();
                    float px = event.getX(this.controlPointerId);
                    boolean newDir = px < Utils.getScreenWidth() * 0.5F;
                    float impulse = newDir ? 1.0F : -1.0F;
                    // Example: while steering left at 0.01, a new finger on the right gives
                    // impulse -1 and a product of -0.01, so steering flips right. A finger on the
                    // same side leaves steering as it was, though its index is still recorded.
                    if (this.controlDir * impulse < 0.0F) {
                        this.flag_controlling = false;
                        this.controlDir = 0.0F;
                        this.gameView.centerSteer();
                        this.samples.clear();
                        this.flag_controlling = true;
                        this.controlDir = newDir ? 0.01F : -0.01F;
                        this.gameView.setSteerDirection(newDir);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
                // Lifting a finger other than the recorded one keeps steering on.
                if (ControlSettings.getInstance().getControlMode() == 1 && this.controlPointerId == event.getActionIndex()) {
                    this.flag_controlling = false;
                    this.controlDir = 0.0F;
                    this.gameView.centerSteer();
                    this.samples.clear();
                }
            }
        }
        return true;
    }
}
