/*
 * Offsets the target by random amounts within a radius that shrinks linearly: ±2 px at progress
 * 0.5 and zero at 1.
 */
package app.effect;

/** A jolt when a stamp lands: a shake of ±4 px that dies out over 0.2 s, ending where it began. */
public final class ShakeTween extends Tween {
	private float startX, startY;

	public ShakeTween(byte mode) {
		setDuration(0.2f);
	}

	@Override
	public final void bind(Transformable t) {
		super.bind(t);
		startX = t.getTranslateX();
		startY = t.getTranslateY();
	}

	@Override
	public final void applyProgress(float p) {
		final float r = 4f * (1f - p);
		// Each update picks fresh offsets from the start position, not from the last one.
		target.setTranslateX(startX + r * (float) (Math.random() * 2 - 1));
		target.setTranslateY(startY + r * (float) (Math.random() * 2 - 1));
	}
}
