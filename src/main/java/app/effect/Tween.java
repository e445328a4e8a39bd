/*
 * Adds up elapsed time and hands subclasses a progress clamped to 1. bind zeroes the clock before
 * subclasses capture their start values.
 */
package app.effect;

/**
 * An action over a fixed time that applies its progress (0..1) to the target.
 */
public abstract class Tween extends Action {
	protected float duration;
	protected float elapsed;

	protected void setDuration(float d) {
		duration = d;
	}

	public float getDuration() {
		return duration;
	}

	public float getElapsed() {
		return elapsed;
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	/** A step of no length applies progress 1 on its first update. */
	@Override
	public void update(float dt) {
		// Elapsed may run past the duration; RepeatForever uses the excess.
		elapsed += dt;
		applyProgress(duration > 0 ? Math.min(1f, elapsed / duration) : 1f);
	}

	@Override
	public void bind(Transformable t) {
		super.bind(t);
		elapsed = 0;
	}

	public abstract void applyProgress(float p);

	@Override
	public void reset() {
		// Clears only the clock; the start values captured by bind stay.
		elapsed = 0;
	}
}
