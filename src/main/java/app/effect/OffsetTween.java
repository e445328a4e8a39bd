/*
 * Adds delta times progress to the y read at bind: from 100 with delta -20, progress 0.5 gives 90.
 */
package app.effect;

/** Moves the target down by delta (up when negative) over 0.5 s. */
public final class OffsetTween extends Tween {
	private final float delta;
	private float startY;

	public OffsetTween(float delta) {
		setDuration(0.5f);
		this.delta = delta;
	}

	@Override
	public final void bind(Transformable t) {
		super.bind(t);
		startY = t.getTranslateY();
	}

	@Override
	public final void applyProgress(float p) {
		target.setTranslateY(startY + delta * p);
	}
}
