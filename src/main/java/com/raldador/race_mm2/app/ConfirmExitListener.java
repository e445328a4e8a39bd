/*
 * Dismisses the dialog first and then finishes the menu screen it holds, so the dialog is already
 * closed when the screen ends.
 */
package com.raldador.race_mm2.app;

import android.content.DialogInterface;

/**
 * Exit dialog "确定": the menu finishes, which leaves the game.
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener {

	final MainMenuScreen screen;

	ConfirmExitListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		screen.finish();
	}
}
