package com.raldador.race_mm2.app;

import android.view.SurfaceView;

import org.robolectric.util.ReflectionHelpers;

/**
 * The game's part of the device (Device): the 2D screen that a GameView's loop runs. Other
 * SurfaceViews have none.
 */
final class GameHooks {
	private GameHooks() {
	}

	/** The GameView's current screen (its GameLoop's), or null. */
	static Object screen(SurfaceView view) {
		if (!view.getClass().getName().equals("com.bridero.speed.xui.core.GameView")) {
			return null;
		}
		Object loop = ReflectionHelpers.callInstanceMethod(view, "getLoop");
		return loop == null ? null : ReflectionHelpers.callInstanceMethod(loop, "getScreen");
	}
}
