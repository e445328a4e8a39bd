/*
 * Plays one action of a SpriteLoader as a run of keyframes, with one update call per tick. play
 * selects the action's Frame and rewinds it. update counts ticks against each keyframe's duration,
 * moves to the next keyframe, and builds a motion offset from per-keyframe velocity and
 * acceleration, which draw applies. The Transformable scale, rotation, position and alpha methods
 * return fixed values and ignore their setters.
 */
package app.anim;

import app.effect.Transformable;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class Sprite implements Transformable {

	public boolean paused = false;
	public boolean visible = true;
	
	public int tick;
	public Keyframe cell;
	public int cellIndex;
	public int currentAction;
	public float motionX, motionY;
	public float velocityX, velocityY;
	
	public float offsetX, offsetY;
	
	private boolean looping;
	private boolean finished;
	private Bitmap[] bitmaps;
	
	private FrameListener listener = null;
	
	private SpriteLoader data;
	
	public Frame frame;
	
	/**
	 * @param data 数据
	 */
	public Sprite(SpriteLoader data, Bitmap[] bitmaps) {
		this.data = data;
		this.bitmaps = bitmaps;
	}
	
	/**
	 * Rewinds to the first keyframe and clears motion and velocity; a frame with no keyframes
	 * leaves cell null, which draw treats as nothing to show.
	 */
	private void reset() {
		
		if (frame.getKeyframeCount() > 0) {
			cellIndex = 0;
			tick = 0;

			cell = frame.getKeyframe(cellIndex);

			motionX = 0;
			motionY = 0;
			velocityX = 0;
			velocityY = 0;
		} else cell = null;
		
	}
	
	public final void update() {
		if (visible == false || paused || data == null || frame == null) return;

		int count = frame.getKeyframeCount();
		if (count <= 0) {
			this.cell = null;
			this.tick = 0;
			return;
		}
		
		if (this.cell == null) {
			this.reset();
			return;
		}

		if (count > 0) {
			// The advancing call also reaches tick++ below, so a new keyframe starts at tick 1:
			// with duration 2 the first keyframe after play gets two non-advancing updates and
			// later ones get one.
			if (this.tick >= this.cell.duration) {
				this.cellIndex++;

				if (this.listener != null) {
					// Taken modulo count, so wrapping to the start reports 0, not count.
					this.listener.onFrame(this, this.cellIndex % count);
				}

				if (this.cellIndex >= count) {
					// With a listener set, the end only calls onEnd and returns, skipping the loop
					// and finish handling below.
					if (this.listener != null) {
						this.listener.onEnd(this);
						return;
					}
					// Dropping frame and cell stops update and draw until play is called again.
					if (!looping) {
						finished = true;
						this.frame = null;
						this.cell = null;
						return;
					} else this.cellIndex %= count;
				}

				this.cell = frame.getKeyframe(this.cellIndex);

				if (this.cell.hasVelocityX)
					this.velocityX = this.cell.velocityX;
				if (this.cell.hasVelocityY)
					this.velocityY = this.cell.velocityY;

				this.tick = 0;

				if (this.cellIndex == 0) {
					this.motionX = 0;
					this.motionY = 0;
				}
			} else {
				// Position moves before velocity gains acceleration: velocity 0 and acceleration 1
				// give motion 0, 1, 3 over three ticks.
				this.motionX += this.velocityX;
				this.motionY += this.velocityY;

				this.velocityX += this.cell.accelerationX;
				this.velocityY += this.cell.accelerationY;
			}

			this.tick++;
		}
	}

	public final float getOffsetX() {
		return this.offsetX;
	}

	public final float getOffsetY() {
		return this.offsetY;
	}

	@Override
	public final float getScale() {
		return 0;
	}

	@Override
	public final void setScaleY(float v) {
	}

	@Override
	public final float getPosX() {
		return 0;
	}

	@Override
	public final float getPosY() {
		return 0;
	}

	@Override
	public final float getRotation() {
		return 0;
	}

	@Override
	public final void setPivot(float deg) {}

	@Override
	public final void setRotation(float rot) {
	}

	@Override
	public final void setOffsetX(float x) {
		this.offsetX = x;
	}

	@Override
	public final void setOffsetY(float y) {
		this.offsetY = y;
	}

	@Override
	public final void setVisible(boolean v) {
		this.visible = v;
	}

	@Override
	public final void setScaleX(float x) {
	}

	@Override
	public final float getScaleX() {
		return 1;
	}

	@Override
	public final float getScaleY() {
		return 1;
	}

	@Override
	public final float getTranslateX() {
		return this.offsetX;
	}

	@Override
	public final float getTranslateY() {
		return this.offsetY;
	}

	@Override
	public final void setTranslateX(float x) {
		this.offsetX = x;
	}

	@Override
	public final void setTranslateY(float y) {
		this.offsetY = y;
	}

	@Override
	public final float getAlpha() {
		return 1;
	}

	@Override
	public final void setAlpha(float a) {
	}
	
	public final void draw(Canvas canvas, float x, float y, float alpha) {
		if (visible == false || finished || cell == null) return;
		cell.getLayer().draw(canvas, bitmaps, x + offsetX + motionX, y + offsetY + motionY, alpha);
	}
	
	public final void setListener(FrameListener l) {
		this.listener = l;
	}
	
	/**
	 * play always rewinds, even for the action already playing; id must be a valid frame index.
	 */
	public final void play(int id, boolean loop) {
		if (this.data == null) frame = null;
		else {
			currentAction = id;
			frame = this.data.getFrame(id);
			reset();
			finished = false;
			this.looping = loop;
		}
	}

	public final void gotoFrame(int id) {
		play(id, true);
	}
}
