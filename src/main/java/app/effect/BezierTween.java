/*
 * Uses the cubic Bernstein weights with the start point as origin, so the start term drops out. At
 * p 0.5 the weights are 0.375, 0.375 and 0.125, and the duration is fixed at 0.3 s.
 */
package app.effect;

/** Moves along a cubic Bézier relative to the start: controls start+c1, start+c2, end start+e. */
public final class BezierTween extends Tween {
	private final float c1x, c1y, c2x, c2y, ex, ey;
	private float startX, startY;

	public BezierTween(float c1x, float c1y, float c2x, float c2y, float ex, float ey) {
		setDuration(0.3f);
		this.c1x = c1x;
		this.c1y = c1y;
		this.c2x = c2x;
		this.c2y = c2y;
		this.ex = ex;
		this.ey = ey;
	}

	@Override
	public final void bind(Transformable t) {
		super.bind(t);
		// The control points are offsets from this position.
		startX = t.getTranslateX();
		startY = t.getTranslateY();
	}

	@Override
	public final void applyProgress(float p) {
		final float q = 1 - p;
		final float b1 = 3 * q * q * p, b2 = 3 * q * p * p, b3 = p * p * p;
		target.setTranslateX(startX + b1 * c1x + b2 * c2x + b3 * ex);
		target.setTranslateY(startY + b1 * c1y + b2 * c2y + b3 * ey);
	}
}
