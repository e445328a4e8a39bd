/*
 * Reads the 2D screen that a GameView's loop is running, for Device's state() line.
 */
package com.raldador.race_mm2.app;

import android.view.SurfaceView;

import com.bridero.speed.xui.core.GameView;

/**
 * The game's part of the device (Device): the 2D screen that a GameView's loop runs. Other
 * SurfaceViews have none.
 */
final class GameHooks {
	private GameHooks() {
	}

	/** The GameView's current screen (its GameLoop's), or null. */
	static Object screen(SurfaceView view) {
		// Gives null for other SurfaceViews and for a GameView whose loop isn't set.
		if (!(view instanceof GameView) || ((GameView) view).getLoop() == null) {
			return null;
		}
		return ((GameView) view).getLoop().getScreen();
	}
}
