package app.effect;

import android.util.Log;

public final class SequenceTween extends Tween {
	Tween[] steps;
	float splitPoint;
	int activeIndex;

	/**
	 * Folds the array into nested pairs, e.g. [a, b, c] becomes ((a, b), c), and this object takes
	 * that outermost pair. A one-entry array works only if that entry is itself a SequenceTween.
	 */
	public SequenceTween(final Tween[] a) {
		Tween l = a[0];
		for (int i = 1; i < a.length; i++) {
			l = new SequenceTween(l, a[i]);
		}
		// 按序列拆分, 所以总是只有两个
		final SequenceTween timeline = (SequenceTween) l;
		this.steps = new Tween[2];
		this.initSteps(timeline.steps[0], timeline.steps[1]);
	}

	public SequenceTween(final Tween a, final Tween b) {
		this.steps = new Tween[2];
		this.initSteps(a, b);
	}

	private void initSteps(final Tween a, final Tween b) {
		// Invalid arguments are only logged, which leaves the steps unset.
		if (a == null || b == null) {
			Log.v("XSequence", "Sequence: arguments must be non-nil");
		} else if (a != this.steps[0] && b != this.steps[1]) {
			if (a == this.steps[1] || b == this.steps[0]) {
				Log.v("XSequence", "Sequence: re-init using the same parameters"
						+ " is not supported");
			} else {
				this.setDuration(a.getDuration() + b.getDuration());
				this.steps[0] = a;
				this.steps[1] = b;
			}
		} else {
			Log
					.v("XSequence", "Sequence: re-init using the same parameters"
							+ " is not supported");
		}
	}

	@Override
	public final void applyProgress(float progress) {
		final float left;
		int active;

		// splitPoint is the first step's share of the total time, e.g. 1 s then 3 s gives 0.25,
		// and progress 0.5 runs the second step at 1/3.
		if (progress >= this.splitPoint) {
			if (this.splitPoint != 1.0f) {
				left = (progress - this.splitPoint) / (1.0f - this.splitPoint);
				active = 1;
			} else {
				// the second step is 0 seconds long
				active = 1;
				left = 1.0f;
			}
		} else {
			if (this.splitPoint != 0.0f) {
				left = progress / this.splitPoint;
				active = 0;
			} else {
				// the first step is 0 seconds long
				active = 0;
				left = 1.0f;
			}
		}

		if (this.activeIndex == -1 && active == 1) {
			// started with second step, apply first step so that it's in its
			// end position already
			this.steps[0].bind(this.target);
			this.steps[0].applyProgress(1.0f);
			this.steps[0].fireFinished();
			this.steps[0].reset();
		}

		if (this.activeIndex != active) {
			// finish and bind incoming step only when necessary
			if (this.activeIndex != -1) {
				// The outgoing step is driven to its end so the target lands exactly on its final
				// state.
				this.steps[this.activeIndex].applyProgress(1.0f);
				this.steps[this.activeIndex].fireFinished();
				this.steps[this.activeIndex].reset();
			}
			this.steps[active].bind(this.target);
		}

		// always progressively update the current step
		this.steps[active].applyProgress(left);
		this.activeIndex = active;
		// Each step reports its end, so a listener bound to one step hears it inside the sequence.
		if (progress >= 1.0f) this.steps[active].fireFinished();
	}

	@Override
	public final void bind(final Transformable t) {
		super.bind(t);
		// Taken from the step durations at bind time. activeIndex -1 means no step is bound yet.
		// With no time at all both steps end at once.
		this.splitPoint = this.duration > 0 ? this.steps[0].getDuration() / this.duration : 1.0f;
		this.activeIndex = -1;
	}

	@Override
	public final void reset() {
		this.steps[0].reset();
		this.steps[1].reset();
		super.reset();
	}
}
