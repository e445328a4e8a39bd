/*
 * Rotates by a fixed amount from the angle read at bind: from 90 by 45, progress 0.5 gives 112.5.
 */
package app.effect;

public final class RotateByTween extends Tween {
	float startValue;
	float delta;

	/**
	 * Adds degrees to the rotation read at bind, spread over time. The end rotation is relative
	 * to that start, not absolute.
	 */
	public RotateByTween(final float time, final float degrees) {
		super.setDuration(time);
		this.delta = degrees;
	}

	@Override
	public final void applyProgress(float progress) {
		// Before any bind, target is null and nothing is set.
		if (this.target != null) {
			this.target.setRotation(this.startValue + this.delta * progress);
		}
	}

	@Override
	public final void bind(final Transformable t) {
		super.bind(t);
		this.startValue = t.getRotation();
	}
}
