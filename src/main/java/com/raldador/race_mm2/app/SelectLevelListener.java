/*
 * Billing value callback for SelectLevelScreen: results 2 and 4 call access$1200 with true, 3 and
 * 5 call it with false, other values skip that call, and access$1900 runs after every result.
 */
package com.raldador.race_mm2.app;

import sdk.billing.api.ValueListener;

final class SelectLevelListener implements ValueListener {
    final SelectLevelScreen screen;

    SelectLevelListener(SelectLevelScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onValue(int vipLevel) {
        switch (vipLevel) {
            case 2:
            case 4:
                SelectLevelScreen.access$1200(this.screen, true);
                break;
            case 3:
                SelectLevelScreen.access$1200(this.screen, false);
                break;
            case 5:
                SelectLevelScreen.access$1200(this.screen, false);
                break;
        }
        SelectLevelScreen.access$1900(this.screen);
    }
}
