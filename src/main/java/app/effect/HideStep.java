/*
 * The duration stays zero, so the first update applies the change and finishes.
 */
package app.effect;

/** Hides the target at once. */
public final class HideStep extends Tween {

	@Override
	public final void applyProgress(float p) {
		target.setVisible(false);
	}
}
