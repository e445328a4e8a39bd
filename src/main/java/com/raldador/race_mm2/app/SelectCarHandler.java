package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

final class SelectCarHandler extends Handler {
    final SelectCarScreen screen;

    SelectCarHandler(SelectCarScreen screen) {
        this(screen, (byte) 0);
    }

    private SelectCarHandler(SelectCarScreen screen, byte marker) {
        this.screen = screen;
    }

    /**
     * message.what is passed through as is, with no category bits removed.
     */
    @Override
    public final void handleMessage(Message message) {
        this.screen.buyCarWithGold(message.what);
    }
}
