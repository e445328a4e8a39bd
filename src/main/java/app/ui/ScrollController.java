/*
 * Turns touches inside a rectangle into a scroll position on one axis of a Scrollable, then coasts
 * and settles that position frame by frame. onTouch records the drag, and the last per-event
 * movement becomes the velocity. update decays that velocity and then eases the position onto a
 * multiple of step. moveTo keeps every position between minScroll and 0.
 */
package app.ui;

import android.view.MotionEvent;

/**
 * Drags its owner's content inside a touch area, keeps the fling after release, then slows it
 * down and snaps to the nearest multiple of the step. Mode 1 scrolls horizontally, 0 vertically.
 * The position runs from minScroll (content end) up to 0 (content start).
 */
public final class ScrollController {
	private final Scrollable owner;
	private int mode;
	private float left, top, right, bottom;
	private float minScroll;
	private int step;
	private boolean dragging;
	private float startTouch, startPos, lastTouch, velocity;

	public ScrollController(Scrollable owner, byte unused) {
		this.owner = owner;
	}

	public final void setDirection(int mode) {
		this.mode = mode;
	}

	public final void setBounds(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	/** Stops any drag or fling. */
	public final void reset() {
		dragging = false;
		velocity = 0;
	}

	public final void setMinScroll(float min) {
		// A positive minimum becomes 0, so content that fits the area cannot scroll.
		minScroll = Math.min(min, 0);
	}

	public final void setStep(int step) {
		this.step = step;
	}

	private float position() {
		return mode == 1 ? owner.getScrollX() : owner.getScrollY();
	}

	private void moveTo(float pos) {
		pos = Math.max(minScroll, Math.min(0, pos));
		if (mode == 1) owner.setScrollX(pos);
		else owner.setScrollY(pos);
	}

	public final void onTouch(TouchEvent e) {
		final float t = mode == 1 ? e.getX() : e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Edges count as inside; a DOWN elsewhere leaves the earlier drag state as it was.
			if (e.getX() < left || e.getX() > right || e.getY() < top || e.getY() > bottom) return;
			dragging = true;
			velocity = 0;
			startTouch = lastTouch = t;
			startPos = position();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) return;
			velocity = t - lastTouch;
			lastTouch = t;
			moveTo(startPos + t - startTouch);
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		}
	}

	/** Once a frame: fling with friction, then snap. */
	public final void update() {
		if (dragging) return;
		float pos = position();
		if (Math.abs(velocity) > 1f) {
			// Each frame keeps 90%: a release at 20 moves 18, 16.2, … and stops after 29 frames,
			// when the speed falls to 1 or less.
			velocity *= 0.9f;
			moveTo(pos + velocity);
			return;
		}
		velocity = 0;
		if (step <= 0) return;
		// With step 100 and pos -260, round(-2.6) = -3 gives target -300. Each frame closes 30% of
		// the gap, reaching -272 next, and the position jumps exactly onto the target once the gap
		// is under 1.
		float target = Math.max(minScroll, Math.round(pos / step) * (float) step);
		float d = target - pos;
		moveTo(Math.abs(d) < 1f ? target : pos + d * 0.3f);
	}
}
