/*
 * Holds one immutable touch: an action code compared against MotionEvent constants, its x and y,
 * and a time in milliseconds.
 */
package app.ui;

/**
 * One touch in design coordinates (800×480). The action is MotionEvent's masked action: 0 down,
 * 1 up, 2 move.
 */
public final class TouchEvent {
	private final int action;
	private final float x, y;
	private final long time;

	public TouchEvent(int action, float x, float y, long timeMs) {
		this.action = action;
		this.x = x;
		this.y = y;
		this.time = timeMs;
	}

	public final int getAction() {
		return action;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}
}
