/*
 * Rotates its bound target from its angle at bind time to a fixed angle over half a second, taking
 * the shorter way round.
 */
package app.effect;

public final class RotateTween extends Tween {
	float startAngle;
	float endAngle;
	float shortestDelta;

	public RotateTween(final float degrees) {
		super.setDuration(0.5f);
		this.endAngle = degrees;
	}

	@Override
	public final void applyProgress(float progress) {
		if (this.target != null) {
			this.target.setRotation(this.startAngle + this.shortestDelta
					* progress);
		}
	}

	@Override
	public final void bind(final Transformable t) {
		super.bind(t);

		this.startAngle = t.getRotation();

		// Start 350 and end 10 give a raw delta of -340, which becomes 20, so the turn passes
		// through 360 rather than going back.
		if (this.startAngle > 0) {
			this.startAngle %= 360.0f;
		} else {
			this.startAngle %= -360.0f;
		}

		this.shortestDelta = this.endAngle - this.startAngle;

		if (this.shortestDelta > 180.0f) {
			this.shortestDelta -= 360.0f;
		}

		if (this.shortestDelta < -180.0f) {
			this.shortestDelta += 360.0f;
		}
	}
}
