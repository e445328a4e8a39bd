/*
 * Adapts the keyframe player to the scene tree. The constructor registers the node as the player's
 * FrameListener, and each tick steps the player after the child sprites are ticked. The player is
 * drawn with the node's alpha.
 */
package app.effect;

import app.anim.FrameListener;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Puts a keyframe player in the scene: ticks it once per game frame, draws it at the node's
 * origin and passes its keyframe and end callbacks to the AnimListener.
 */
public class AnimationNode extends Sprite implements FrameListener {
	private final app.anim.Sprite player;
	private AnimListener animListener;

	public AnimationNode(app.anim.Sprite player) {
		this.player = player;
		player.setListener(this);
	}

	public final app.anim.Sprite getPlayer() {
		return player;
	}

	public final void setAnimListener(AnimListener l) {
		animListener = l;
	}

	/**
	 * Steps the player alone, without ticking child sprites.
	 */
	public final void advanceFrame() {
		player.update();
	}

	@Override
	public final void tick() {
		super.tick();
		advanceFrame();
	}

	@Override
	public void drawSelf(Canvas g, Paint paint) {
		super.drawSelf(g, paint);
		player.draw(g, 0, 0, alpha);
	}

	@Override
	public final void onEnd(app.anim.Sprite sprite) {
		// Without an AnimListener the callback is dropped.
		if (animListener != null) animListener.onAnimFinished(this);
	}

	@Override
	public final void onFrame(app.anim.Sprite sprite, int frame) {
		if (animListener != null) animListener.onAnimFrame(this, frame);
	}
}
