/*
 * Dispatches car-select messages for SelectCarScreen, splitting what into a category flag and an
 * event id. The events drive two views: uiView, whose current screen is cast to CarScreen for
 * panels and navigation, and carView, which shows the car model. Events 1226 and 31 pass touch
 * between the two views. Some handlers leave state on the screen for later events: carIndex is set
 * before a parcel popup so that 3501 can read it, and busy is set by 1235 so that 2220 can finish
 * a coin purchase.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.achieve.CarScreen;

/**
 * Routes car-select messages, testing categories in the order 0x10000000, 0x1000000, 0x8000000.
 * The local id holds the event id and is reused as the count of unlocked cars and as a car index.
 */
final class SelectCarMessageHandler extends Handler {
    /**
     * Screen that supplies uiView, carView and the shared fields carIndex, price, coins and busy.
     * Every cast of uiView's current screen to CarScreen assumes the car screen is showing.
     */
    final SelectCarScreen screen;

    SelectCarMessageHandler(SelectCarScreen screen) {
        this(screen, (byte) 0);
    }

    private SelectCarMessageHandler(SelectCarScreen screen, byte marker) {
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Message message) {
        CarScreen carScreen;
        int id;
        // the high bits select the message category, the rest is the event id
        if ((message.what & 0x10000000) == 0x10000000) {
            // 1223 re-enables input, then checks for the single case in which car 6 is newly
            // reachable.
            if ((message.what - 0x10000000) == 1223) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.setInputEnabled(true);
                id = 0;
                // Counts the locked entries among all cars except the last. With seven cars, a
                // count of 6 means cars 0 to 5 are all locked. The && tests cars[6] only in that
                // case, and reaching a count of 6 needs at least seven entries, so the index stays
                // in range. The message's follow-up event is 2224.
                for (int i = 0; i < PlayerProfile.getInstance().cars.length - 1; i++) {
                    if (!PlayerProfile.getInstance().cars[i].available) {
                        id++;
                    }
                }
                if (id == 6 && PlayerProfile.getInstance().cars[6].available) {
                    carScreen.showMessage("\u4e3b\u4eba\uff0c\u9ed1\u8272\u6076\u9b54-\u8759\u8760\u5df2\u7ecf\u89e3\u9501\uff0c\u5feb\u53bb\u4f53\u9a8c\u5427\uff01", 2224, false);
                }
                // If isAdvancedActivated is true, the activation panel opens after any car-6
                // message.
                if (PlayerProfile.getInstance().isAdvancedActivated()) {
                    carScreen.showActivate();
                    return;
                }
                return;
            }
            return;
        }
        if ((message.what & 0x1000000) == 0x1000000) {
            id = message.what - 0x1000000;
            // 31 undoes 1226: touch returns from carView to uiView and the appreciate state is
            // cleared.
            if (id == 31) {
                this.screen.carView.setTouchEnabled(false);
                this.screen.uiView.setTouchEnabled(true);
                CarScreen previewScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                previewScreen.setAppreciateState(false);
                SoundManager.getInstance().playButtonSound();
                return;
            }
            // 32 leaves it to the screen to decide whether a notice is pending.
            if (id == 32) {
                this.screen.showNoticeIfPending();
                return;
            }
            return;
        }
        if ((message.what & 0x8000000) == 0x8000000) {
            // Every button event plays the click before its id is tested, including ids that no
            // branch handles.
            SoundManager.getInstance().playButtonSound();
            id = message.what - 0x8000000;
            // 1233, 1227 and 1234 each store the displayed car as carIndex and save before
            // leaving, so the next screen sees the chosen car.
            if (id == 1233) {
                int selectedCarValue = ((CarScreen) this.screen.uiView.getLoop().getScreen()).getCarIndex();
                PlayerProfile.getInstance().carIndex = selectedCarValue;
                PlayerProfile.getInstance().saveCars(null);
                this.screen.goToMainMenu();
                return;
            }
            if (id == 1234) {
                int selectedCarIndex = ((CarScreen) this.screen.uiView.getLoop().getScreen()).getCarIndex();
                PlayerProfile.getInstance().carIndex = selectedCarIndex;
                PlayerProfile.getInstance().saveCars(null);
                // Without full activation, the car goes straight to goToLevelSelect. With full
                // activation, a locked car is routed through the unlock event 1211 first.
                if (!PlayerProfile.getInstance().isFullActivated()) {
                    this.screen.goToLevelSelect();
                    return;
                } else if (PlayerProfile.getInstance().cars[selectedCarIndex].available) {
                    this.screen.sendEvent(1211);
                    return;
                } else {
                    this.screen.goToLevelSelect();
                    return;
                }
            }
            // 1211 requires full activation. Car 6 gets the parcel popup, with carIndex stored
            // first because 3501 reads it when the popup is answered; any other car opens the
            // purchase dialog for that index.
            if (id == 1211) {
                if (!PlayerProfile.getInstance().isFullActivated()) {
                    Utils.showToast("\u7b2c2\u5173\u5f00\u542f");
                    return;
                }
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                int targetCarIndex = carScreen.getCarIndex();
                if (targetCarIndex == 6) {
                    this.screen.carIndex = 6;
                    carScreen.showParcelPopup(this.screen.carIndex);
                    return;
                } else {
                    this.screen.showPurchaseDialog(targetCarIndex);
                    return;
                }
            }
            if (id == 1212) {
                if (!PlayerProfile.getInstance().isFullActivated()) {
                    Utils.showToast("\u7b2c2\u5173\u5f00\u542f");
                    return;
                }
                PlayerProfile playerProfile = PlayerProfile.getInstance();
                // The upgrade guide moves from step 1 to step 2 once and is saved immediately.
                if (playerProfile.guideCarUpgrade == 1) {
                    playerProfile.guideCarUpgrade = 2;
                    playerProfile.saveGuide(null);
                }
                // Enters upgrade mode. Event 1215 reverses these steps: it unzooms, leaves upgrade
                // mode, rebuilds the detail panel with true and removes the upgrade panel.
                this.screen.carView.setUpgradeMode(true);
                CarScreen upgradeCarScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                upgradeCarScreen.buildDetailPanel(false);
                upgradeCarScreen.showUpgrade();
                return;
            }
            if (id == 1226) {
                // Passes touch to carView and sets the appreciate state; 31 passes touch back.
                this.screen.carView.setTouchEnabled(true);
                this.screen.uiView.setTouchEnabled(false);
                CarScreen previewScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                previewScreen.setAppreciateState(true);
                return;
            }
            if (id == 1215) {
                this.screen.carView.setZoomed(false);
                this.screen.carView.setUpgradeMode(false);
                CarScreen upgradeScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                upgradeScreen.buildDetailPanel(true);
                upgradeScreen.removeUpgradePanel();
                return;
            }
            if (id == 1220) {
                if (!PlayerProfile.getInstance().isFullActivated()) {
                    Utils.showToast("\u7b2c2\u5173\u5f00\u542f");
                    return;
                }
                CarScreen shopScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                shopScreen.toggleShop(true);
                return;
            }
            // Moves one car to the left when the index is above 0. The index is read back after
            // setCarIndex: reaching 0 hides the left arrow, and reaching 5 shows the right arrow
            // because the car left behind was 6. For example, moving from 6 to 5 makes the right
            // arrow reappear.
            if (id == 1209) {
                SoundManager.getInstance().playButtonSound();
                CarScreen leftScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                id = leftScreen.getCarIndex();
                if (id > 0) {
                    leftScreen.setCurrentCarChecked(false);
                    leftScreen.setCarIndex(id - 1);
                    this.screen.carView.showCar(id - 1);
                    leftScreen.setCurrentCarChecked(true);
                    leftScreen.refreshCarState();
                    leftScreen.refreshCarInfo(true);
                    leftScreen.scrollToPrev();
                    id = leftScreen.getCarIndex();
                    if (id == 0) {
                        leftScreen.setLeftNavVisible(false);
                    }
                    if (id == 5) {
                        leftScreen.setRightNavVisible(true);
                        return;
                    }
                    return;
                }
                return;
            }
            // Mirror of 1209: moves right while the index is below 6. Reaching 1 shows the left
            // arrow and reaching 6 hides the right arrow.
            if (id == 1210) {
                SoundManager.getInstance().playButtonSound();
                CarScreen rightScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                id = rightScreen.getCarIndex();
                if (id < 6) {
                    rightScreen.setCurrentCarChecked(false);
                    rightScreen.setCarIndex(id + 1);
                    this.screen.carView.showCar(id + 1);
                    rightScreen.setCurrentCarChecked(true);
                    rightScreen.refreshCarState();
                    rightScreen.refreshCarInfo(true);
                    rightScreen.scrollToNext();
                    id = rightScreen.getCarIndex();
                    if (id == 1) {
                        rightScreen.setLeftNavVisible(true);
                    }
                    if (id == 6) {
                        rightScreen.setRightNavVisible(false);
                        return;
                    }
                    return;
                }
                return;
            }
            // Direct pick, where id minus 1200 is the car, so 1203 selects car 3. The loop clears
            // the selection mark on all seven cars, and for the matching car it shows the model
            // and sets both arrows: car 0 hides the left arrow, car 6 hides the right arrow, and
            // cars 1 to 5 show both.
            if (id >= 1200 && id <= 1206) {
                SoundManager.getInstance().playButtonSound();
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                for (int i = 0; i < 7; i++) {
                    carScreen.setCarSelected(i, false);
                    if (id == 1200 + i) {
                        this.screen.carView.showCar(i);
                        carScreen.setCarIndex(i);
                        carScreen.setCarSelected(i, true);
                        carScreen.refreshCarInfo(true);
                        carScreen.refreshCarState();
                        if (i == 0) {
                            carScreen.setLeftNavVisible(false);
                        } else {
                            carScreen.setLeftNavVisible(true);
                        }
                        if (i == 6) {
                            carScreen.setRightNavVisible(false);
                        } else {
                            carScreen.setRightNavVisible(true);
                        }
                    }
                }
                return;
            }
            // Ids 2602 to 2605 map in reverse order to gold packs 3 down to 0.
            if (id == 2602) {
                this.screen.onGoldPackRequested(3);
                return;
            }
            if (id == 2603) {
                this.screen.onGoldPackRequested(2);
                return;
            }
            if (id == 2604) {
                this.screen.onGoldPackRequested(1);
                return;
            }
            if (id == 2605) {
                this.screen.onGoldPackRequested(0);
                return;
            }
            if (id == 1218) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.showUpgradeOffer(false);
                return;
            }
            // 1219 and 3001 both request an upgrade of the displayed car and differ only in the
            // boolean passed.
            if (id == 1219) {
                int selectedCarIndex = ((CarScreen) this.screen.uiView.getLoop().getScreen()).getCarIndex();
                this.screen.onUpgradeRequested(selectedCarIndex, true);
                return;
            }
            if (id == 3001) {
                int selectedCarIndex;
                selectedCarIndex = ((CarScreen) this.screen.uiView.getLoop().getScreen()).getCarIndex();
                this.screen.onUpgradeRequested(selectedCarIndex, false);
                return;
            }
            if (id == 3002) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.removeUpgradeOffer();
                return;
            }
            // 1222 disables input at once, while 1224 leaves re-enabling it to the screen.
            if (id == 1222) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.setInputEnabled(false);
                return;
            }
            if (id == 1224) {
                this.screen.enableInputLater();
                return;
            }
            if (id == 2601) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.toggleShop(false);
                return;
            }
            // When isFlag4Set is true, the gift pack goes to the stored carIndex. Otherwise cars
            // 4, 5 and 6 request access with 12, 13 and 14, and any other carIndex does nothing.
            // carIndex is set by 1211 or by 1237 to 1239.
            if (id == 3501) {
                if (PlayerProfile.isFlag4Set()) {
                    this.screen.grantGiftPack(this.screen.carIndex);
                } else if (this.screen.carIndex == 4) {
                    this.screen.requestCarAccess(12);
                } else if (this.screen.carIndex == 5) {
                    this.screen.requestCarAccess(13);
                } else if (this.screen.carIndex == 6) {
                    this.screen.requestCarAccess(14);
                }
                return;
            }
            if (id == 3502) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.removeParcelPopup();
                return;
            }
            if (id == 1227) {
                int selectedCarIndex = ((CarScreen) this.screen.uiView.getLoop().getScreen()).getCarIndex();
                PlayerProfile.getInstance().carIndex = selectedCarIndex;
                PlayerProfile.getInstance().saveCars(null);
                this.screen.goToAchievements();
                return;
            }
            if (id == 2220) {
                // A coin purchase proceeds only when computeGoldCheck reaches price and busy is
                // set, which 1235 does. busy is cleared after buying, so a repeated 2220 does
                // nothing; if there is too little gold, busy stays set.
                if (PlayerProfile.getInstance().computeGoldCheck() < this.screen.price) {
                    return;
                }
                if (this.screen.busy) {
                    carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                    id = carScreen.getCarIndex();
                    carScreen.toggleShop(false);
                    this.screen.purchaseCarWithCoins(id);
                    this.screen.busy = false;
                    return;
                }
                return;
            }
            if (id == 2221) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.setLockedState();
                carScreen.refreshMoney();
                return;
            }
            if (id == 1235) {
                LevelManager.getInstance();
                // The tier is looked up from the shortfall, price minus coins; for example, price
                // 5000 and coins 3200 pass 1800. Setting busy marks that a purchase is waiting on
                // this gold pack.
                int tier = LevelManager.findLevelTier(this.screen.price - this.screen.coins);
                this.screen.onGoldPackRequested(tier);
                this.screen.busy = true;
                return;
            }
            if (id == 1236) {
                // Removes the message, then buys the displayed car with coins, without the gold or
                // busy checks of 2220.
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.removeMessage();
                id = carScreen.getCarIndex();
                this.screen.purchaseCarWithCoins(id);
                return;
            }
            // isFlag4Set decides between the congratulation and access request 0.
            if (id == 2503) {
                if (PlayerProfile.isFlag4Set()) {
                    this.screen.showCongratulation();
                    return;
                } else {
                    this.screen.requestCarAccess(0);
                    return;
                }
            }
            if (id == 2501) {
                this.screen.cancelSelection();
                return;
            }
            if (id == 2208) {
                if (PlayerProfile.getInstance().guideVipBasic == 1) {
                    this.screen.showVipMessage();
                    return;
                }
                return;
            }
            if (id == 2209) {
                // Raises the VIP level by one and saves stats before showing the reward popup,
                // whose follow-up event 2210 shows the bounty mode message.
                PlayerProfile playerProfile = PlayerProfile.getInstance();
                playerProfile.upgradeVipLevel(1);
                playerProfile.saveStats(null);
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.showPopup(new int[][]{new int[]{12, 1}}, 2210);
                SoundManager.getInstance().playSoundOnce("purchase_success");
                return;
            }
            if (id == 2210) {
                this.screen.showBountyModeMessage();
                return;
            }
            if (id == 2204) {
                this.screen.goToMainMenu();
                return;
            }
            if (id == 1237) {
                // 1237, 1238 and 1239 set carIndex to 4, 5 and 6 before showing the parcel popup,
                // so that 3501 can read it.
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                this.screen.carIndex = 4;
                carScreen.showParcelPopup(this.screen.carIndex);
                return;
            }
            if (id == 1238) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                this.screen.carIndex = 5;
                carScreen.showParcelPopup(this.screen.carIndex);
                return;
            }
            if (id == 1239) {
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                this.screen.carIndex = 6;
                carScreen.showParcelPopup(this.screen.carIndex);
                return;
            }
            if (id == 2224) {
                // Follow-up to the car-6 message from 1223: shows car 6, marks it checked,
                // refreshes its state and info, sets the arrows from the index read back, and then
                // grants the gift car.
                this.screen.carView.showCar(6);
                carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
                carScreen.setCurrentCarChecked(false);
                carScreen.setCarIndex(6);
                carScreen.setCurrentCarChecked(true);
                carScreen.refreshCarState();
                carScreen.refreshCarInfo(true);
                id = carScreen.getCarIndex();
                if (id >= 1) {
                    carScreen.setLeftNavVisible(true);
                }
                if (id == 6) {
                    carScreen.setRightNavVisible(false);
                }
                this.screen.grantGiftCar();
            }
            // Other ids in this category end here, and messages with none of the three flags
            // return below without action.
            return;
        }
        return;
    }
}
