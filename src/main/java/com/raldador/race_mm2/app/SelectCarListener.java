package com.raldador.race_mm2.app;

import sdk.billing.api.ValueListener;

final class SelectCarListener implements ValueListener {
    final SelectCarScreen screen;

    SelectCarListener(SelectCarScreen screen) {
        this.screen = screen;
    }

    /**
     * Results 2 and 4 pass true, while 3 and 5 pass false. Any other value skips that call, but
     * resetSelectState always runs.
     */
    @Override
    public final void onValue(int vipLevel) {
        switch (vipLevel) {
            case 2:
            case 4:
                this.screen.onPurchaseResult(true);
                break;
            case 3:
                this.screen.onPurchaseResult(false);
                break;
            case 5:
                this.screen.onPurchaseResult(false);
                break;
        }
        this.screen.resetSelectState();
    }
}
