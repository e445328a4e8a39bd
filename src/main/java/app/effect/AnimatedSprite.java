/*
 * Flip-book sprite: each tick moves a counter through one cycle of play plus gap and picks the
 * bitmap from it; the listener is told when the counter wraps.
 */
package app.effect;

import app.ui.ActionEvent;
import app.ui.ButtonListener;
import app.ui.FloatUtil;

import android.graphics.Bitmap;

/**
 * Frames prefix1.png .. prefixN.png shown in turn, ticksPerFrame ticks each, then the first frame
 * rests for gapTicks and the cycle starts again. The listener hears eventId at the end of each
 * cycle.
 */
public class AnimatedSprite extends Sprite {
	private final Bitmap[] frames;
	private final int gapTicks, ticksPerFrame;
	private final ButtonListener listener;
	private final int eventId;
	private int cycleTick;

	public AnimatedSprite(String prefix, int frameCount, int gapTicks, int ticksPerFrame) {
		this(prefix, frameCount, gapTicks, ticksPerFrame, null, 0);
	}

	public AnimatedSprite(String prefix, int frameCount, int gapTicks, int ticksPerFrame, ButtonListener l, int eventId) {
		// frameCount must be at least 1, since frame 0 is shown at once.
		frames = new Bitmap[frameCount];
		for (int i = 0; i < frameCount; i++) frames[i] = FloatUtil.loadBitmap(prefix + (i + 1) + ".png");
		this.gapTicks = gapTicks;
		// Keeping at least one tick per frame means the division in tick never divides by zero.
		this.ticksPerFrame = Math.max(1, ticksPerFrame);
		this.listener = l;
		this.eventId = eventId;
		setBitmap(frames[0]);
	}

	public final void restart() {
		cycleTick = 0;
		setBitmap(frames[0]);
	}

	@Override
	public void tick() {
		super.tick();
		final int playTicks = frames.length * ticksPerFrame;
		cycleTick++;
		if (cycleTick >= playTicks + gapTicks) {
			cycleTick = 0;
			if (listener != null) listener.onClick(new ActionEvent(this, eventId));
		}
		// Example: 4 frames of 3 ticks each with a gap of 6 make a cycle of 18. Ticks 1 to 11 show
		// frames 0 to 3, ticks 12 to 17 hold frame 0, and tick 18 wraps to 0 and fires.
		setBitmap(frames[cycleTick < playTicks ? cycleTick / ticksPerFrame : 0]);
	}
}
