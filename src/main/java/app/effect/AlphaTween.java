/*
 * Interpolates alpha linearly from the value read at bind to endAlpha: going from 1 to 0, progress
 * 0.25 sets 0.75.
 */
package app.effect;

/** Fades from the alpha at bind to the given alpha. */
public final class AlphaTween extends Tween {
	private final float endAlpha;
	private float startAlpha;

	public AlphaTween(float sec, float alpha) {
		setDuration(sec);
		endAlpha = alpha;
	}

	@Override
	public final void bind(Transformable t) {
		super.bind(t);
		startAlpha = t.getAlpha();
	}

	@Override
	public final void applyProgress(float p) {
		target.setAlpha(startAlpha + (endAlpha - startAlpha) * p);
	}
}
