/*
 * Keeps the menu screen without using it. A click only dismisses the dialog, so the menu stays
 * open and running.
 */
package com.raldador.race_mm2.app;

import android.content.DialogInterface;

/**
 * Exit dialog "取消": the dialog closes and the menu stays.
 */
final class CancelExitListener implements DialogInterface.OnClickListener {

	final MainMenuScreen screen;

	CancelExitListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
