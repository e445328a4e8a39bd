/*
 * Takes its duration from the inner tween at construction and drives that tween only through
 * applyProgress, so the inner tween's own clock stays at zero.
 */
package app.effect;

/**
 * Runs an inner tween over its own time with eased progress p^(1/rate): a rate above 1 starts
 * fast and ends slow, 1 is linear.
 */
public final class WrapTween extends Tween {
	private final Tween inner;
	private final float rate;

	public WrapTween(Tween inner, float rate) {
		this.inner = inner;
		this.rate = rate;
		setDuration(inner.getDuration());
	}

	public WrapTween(Tween inner) {
		this(inner, 1f);
	}

	@Override
	public final void bind(Transformable t) {
		super.bind(t);
		inner.bind(t);
	}

	@Override
	public final void applyProgress(float p) {
		// Rate 2 at progress 0.25 gives 0.5.
		inner.applyProgress((float) Math.pow(p, 1f / rate));
	}
}
