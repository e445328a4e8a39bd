/*
 * Declares the touch, update and draw callbacks; onLoad and dispose default to doing nothing, so
 * implementers override them only when needed.
 */
package app.core;

import app.ui.TouchEvent;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * What GameLoop drives once per frame: a screen, or a popup a screen hands its touches to.
 */
public interface TouchUpdatable {

	public void onTouch(TouchEvent e);

	public void update();

	public void draw(Canvas c, Paint p);

	public default void onLoad() {}

	public default void dispose() {}
}
