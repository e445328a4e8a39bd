/*
 * Applies nothing; it only uses up its duration.
 */
package app.effect;

/** Waits; a step in a sequence. */
public final class DelayTween extends Tween {

	public DelayTween(float sec) {
		setDuration(sec);
	}

	@Override
	public final void applyProgress(float p) {
	}
}
