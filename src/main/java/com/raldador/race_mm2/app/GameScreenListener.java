package com.raldador.race_mm2.app;

import sdk.billing.api.ValueListener;

final class GameScreenListener implements ValueListener {
	final GameScreen screen;

	GameScreenListener(GameScreen gameScreen) {
		screen = gameScreen;
	}

	@Override
	public final void onValue(int i) {
		// Codes 2 and 4 report success, and 3 and 5 report failure. Any other code skips
		// onPaymentResult, but clearPendingPayment runs for every event.
		switch (i) {
		default:
			break;
		case 2:
		case 4:
			GameScreen.onPaymentResult(screen, true);
			break;
		case 3:
			GameScreen.onPaymentResult(screen, false);
			break;
		case 5:
			GameScreen.onPaymentResult(screen, false);
			break;
		}
		GameScreen.clearPendingPayment(screen);
	}
}
