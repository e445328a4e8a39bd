/*
 * Runs on the Looper of the thread that created it, so the toast animations start on that thread;
 * other codes are ignored, and so is 999 when no toast is set.
 */
package com.bridero.speed.core;

import android.os.Handler;
import android.os.Message;

final class ToastHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        // Message 999 comes from Utils.showToast and starts the current toast's animations.
        switch (msg.what) {
            case 999:
                if (Utils.toast != null)
                    Utils.toast.startAnimations();
                break;
        }
    }
}
