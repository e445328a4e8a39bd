/*
 * Touches end up in design coordinates, and the scale and offset fields turn view pixels into that
 * space.
 */
package app.ui;

import app.base.Updatable;

import android.view.MotionEvent;

import java.util.LinkedList;

/**
 * Screen geometry and the touch queue. GameView (UI thread) writes the sizes and queues touches;
 * GameLoop (game thread) takes at most one touch per frame: update() moves the next one into the
 * current slot, getEvent() reads it and consume() clears it.
 */
public final class Defaults {
	public static int designWidth = 800, designHeight = 480;
	public static int actualWidth = 800, actualHeight = 480;
	public static float scaleX = 1f, scaleY = 1f;
	public static int offsetX, offsetY;
	/** Scale of the coordinates in animation files. */
	public static final float SCALE = 1f;

	private static final LinkedList<TouchEvent> queue = new LinkedList<TouchEvent>();
	private static TouchEvent current;
	private static Updatable loop;

	private Defaults() {
	}

	public static void register(Updatable u) {
		// Keeps only one loop; a later call replaces it.
		loop = u;
	}

	/** From view pixels to design coordinates. A move replaces a move still queued behind it. */
	public static void dispatchTouch(MotionEvent e, long timeMs) {
		// Divides by the scale, then subtracts the offset: x 420 at scale 2 with offset 10 gives
		// 200.
		final TouchEvent t = new TouchEvent(e.getActionMasked(), e.getX() / scaleX - offsetX, e.getY() / scaleY - offsetY, timeMs);
		synchronized (queue) {
			// Only a move at the tail of the queue is replaced, so downs and ups are never
			// dropped.
			if (t.getAction() == MotionEvent.ACTION_MOVE && !queue.isEmpty() && queue.getLast().getAction() == MotionEvent.ACTION_MOVE) {
				queue.removeLast();
			}
			queue.addLast(t);
		}
	}

	public static void update() {
		synchronized (queue) {
			// poll leaves current null when the queue is empty.
			current = queue.poll();
		}
	}

	public static TouchEvent getEvent() {
		return current;
	}

	public static void consume() {
		// A consumed touch reads as null until the next update.
		current = null;
	}
}
