package app.effect;

public final class LinearTween extends Tween {
	float startValue;
	float delta;

	/**
	 * Adds radians to the rotation read at bind, spread over ticks. The end rotation is relative
	 * to that start, not absolute.
	 */
	public LinearTween(final float ticks, final float radians) {
		super.setDuration(ticks);
		this.delta = radians;
	}

	@Override
	public final void applyProgress(float progress) {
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
