/*
 * The duration stays zero, so the first update applies the change and finishes.
 */
package app.effect;

/** Shows the target at once. */
public final class ShowTween extends Tween {

	@Override
	public final void applyProgress(float p) {
		target.setVisible(true);
	}
}
