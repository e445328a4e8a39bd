package com.raldador.race_mm2.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import org.robolectric.util.ReflectionHelpers;

/**
 * The game's part of the device (Device): the 2D screen that a GameView's loop runs, and that screen
 * drawn as the loop draws it. Other SurfaceViews have none.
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

	/** Draws the GameView's screen on the canvas, as GameLoop draws it on the surface. */
	static void draw(SurfaceView view, Canvas canvas) {
		Object screen = screen(view);
		if (screen != null) {
			Paint paint = ReflectionHelpers.callStaticMethod(view.getClass().getClassLoader(), "app.ui.FloatUtil", "getPaint");
			ReflectionHelpers.callInstanceMethod(screen, "draw",
					ReflectionHelpers.ClassParameter.from(Canvas.class, canvas),
					ReflectionHelpers.ClassParameter.from(Paint.class, paint));
		}
	}
}
