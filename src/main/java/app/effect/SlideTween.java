/*
 * Moves linearly on both axes: from (0, 100) to (200, 0), progress 0.25 sets (50, 75).
 */
package app.effect;

/** Moves from the translation at bind to (x, y). */
public final class SlideTween extends Tween {
	private final float endX, endY;
	private float startX, startY;

	public SlideTween(float sec, float x, float y) {
		setDuration(sec);
		endX = x;
		endY = y;
	}

	@Override
	public final void bind(Transformable t) {
		super.bind(t);
		// The start is read at bind, so a rebind starts again from wherever the target is.
		startX = t.getTranslateX();
		startY = t.getTranslateY();
	}

	@Override
	public final void applyProgress(float p) {
		target.setTranslateX(startX + (endX - startX) * p);
		target.setTranslateY(startY + (endY - startY) * p);
	}
}
