/*
 * Upgrades the car that the UI loop's current screen shows, once for each message, through
 * SelectCarScreen.upgradeCar.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.xui.achieve.CarScreen;

final class SelectCarUpgradeHandler extends Handler {
    final SelectCarScreen screen;

    SelectCarUpgradeHandler(SelectCarScreen screen) {
        this(screen, (byte) 0);
    }

    private SelectCarUpgradeHandler(SelectCarScreen screen, byte marker) {
        this.screen = screen;
    }

    /**
     * The message content is ignored. This always upgrades whichever car the current CarScreen has
     * selected.
     */
    @Override
    public final void handleMessage(Message message) {
        // The cast assumes the loop's current screen is a CarScreen when the message arrives; any
        // other screen throws ClassCastException.
        CarScreen carScreen = (CarScreen) this.screen.uiView.getLoop().getScreen();
        int upgradeIndex = carScreen.getCarIndex();
        this.screen.upgradeCar(upgradeIndex);
    }
}
