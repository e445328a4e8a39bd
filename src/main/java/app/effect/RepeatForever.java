/*
 * Rebinds its tween whenever it ends and never reports done, so within SceneManager only
 * removeActions drops it.
 */
package app.effect;

/**
 * Repeats its inner tween endlessly and never reports done.
 */
public final class RepeatForever extends Action {
	public Tween innerTween;

	public RepeatForever(final Tween tween) {
		super.init();
		this.innerTween = tween;
	}

	@Override
	public final boolean isDone() {
		return false;
	}

	@Override
	public final void bind(final Transformable t) {
		super.bind(t);
		this.innerTween.bind(t);
	}

	@Override
	public final void update(final float dt) {
		this.innerTween.update(dt);

		if (this.innerTween.isDone()) {
			// The inner tween is rebound from the target's current state and fed the time left
			// over from this step.
			final float remainder = this.innerTween.getElapsed()
					- this.innerTween.getDuration();

			// Example: duration 1 and elapsed 1.05 leave 0.05, so the next cycle starts 0.05 s in.
			// A tween that reads start values at bind, like RotateByTween, adds again on every
			// cycle.
			this.innerTween.bind(this.target);
			this.innerTween.update(remainder);
		}
	}
}
