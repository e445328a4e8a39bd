/*
 * Scales both axes linearly to one value, starting from the scales read at bind.
 */
package app.effect;

public final class ScaleTween extends Tween {
	float startX;
	float startY;
	float endX;
	float endY;
	float deltaX;
	float deltaY;

	/**
	 * @param time
	 *            时间
	 * @param value
	 *            放大/缩小因子
	 */
	public ScaleTween(final float time, final float value) {
		// Both axes end at the same value.
		super.setDuration(time);
		this.endX = value;
		this.endY = value;
	}

	@Override
	public final void applyProgress(float progress) {
		// Nothing is set until bind gives a target.
		if (this.target != null) {
			this.target.setScaleX(this.startX + this.deltaX * progress);
			this.target.setScaleY(this.startY + this.deltaY * progress);
		}
	}

	@Override
	public final void bind(final Transformable t) {
		super.bind(t);
		this.startX = t.getScaleX();
		this.startY = t.getScaleY();
		// Deltas are the end value minus the target's scale read at bind time.
		this.deltaX = this.endX - this.startX;
		this.deltaY = this.endY - this.startY;
	}
}
