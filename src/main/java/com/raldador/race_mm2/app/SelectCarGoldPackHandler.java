/*
 * Passes each message's what value to the select-car screen's buyCarWithGold, on the thread whose
 * Looper the handler was built on.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

final class SelectCarGoldPackHandler extends Handler {
    final SelectCarScreen screen;

    SelectCarGoldPackHandler(SelectCarScreen screen) {
        this(screen, (byte) 0);
    }

    /**
     * The implicit Handler() constructor binds to the calling thread's Looper, so construct this
     * on a thread that has one.
     */
    private SelectCarGoldPackHandler(SelectCarScreen screen, byte marker) {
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
