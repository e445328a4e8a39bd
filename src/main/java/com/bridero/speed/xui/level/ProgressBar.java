/*
 * Draws a bar from a base image, an optional second image clipped to the final ratio, and a fill
 * image clipped to the current ratio. The constructor stores images and ratios before initDefaults
 * builds the sprites. start records a target and duration. update, called each frame, moves the
 * fill clip linearly from currentRatio to the target, then keeps the end ratio as the next start.
 */
package com.bridero.speed.xui.level;

import app.effect.SceneNode;
import app.effect.Sprite;

import android.graphics.Rect;

/**
 * 进度条
 */
public final class ProgressBar extends SceneNode
{
    private int STATE_IDLE = 1;
    private int STATE_RUNNING = 2;

	// 子节点
	private Sprite baseSprite; // 基础
	private Sprite overlaySprite; // 覆盖
	private Sprite fillSprite; // 填充

	/**
	 * Capped at 1 by the constructor but not floored at 0.
	 */
	private float currentRatio; // 当前size
	private float ratio; // 终点size
	private boolean reversed; // 反向否
	private String frontImage; // 填充图
	private String backImage; // 覆盖图
	private String baseImage; // 基础图

	private int state = STATE_IDLE;

	private long startTime;
	private long duration;
	private float targetRatio;

	public ProgressBar(String frontImage, String backImage, String baseImage, float initialRatio, float finalRatio,boolean reversed)
	{
		this.frontImage = frontImage;
		this.backImage = backImage;
		this.baseImage = baseImage;
		this.reversed = reversed;
		this.currentRatio = Math.min(initialRatio, 1);
		this.ratio = Math.min(finalRatio, 1);
		initDefaults();
	}

	@Override
    public final void initDefaults() {
		super.initDefaults();

		baseSprite = new Sprite(baseImage);
		baseSprite.setPivot(0, 0);
		this.addChild(baseSprite);

		// A null or empty backImage leaves overlaySprite null.
		if (backImage != null && !backImage.isEmpty()) {
			overlaySprite = new Sprite(backImage);
			overlaySprite.setPivot(0, 0);
			this.addChild(overlaySprite);
			// Reversed bars keep the right-hand part of the image and are then mirrored with
			// scaleX -1. For a 200 px wide image at ratio 0.25 the clip is 150 to 200 when
			// reversed, 0 to 50 otherwise.
			if (this.reversed)
				overlaySprite.setClipRect(new Rect((int) (overlaySprite.getOffsetX() * (1 - this.ratio)), 0, overlaySprite.getOffsetX(), overlaySprite.getOffsetY()));
			else
				overlaySprite.setClipRect(new Rect(0, 0, (int) (overlaySprite.getOffsetX() * this.ratio), overlaySprite.getOffsetY()));
			if (reversed)
				overlaySprite.setScaleX(-1);
		}

		fillSprite = new Sprite(frontImage);
		fillSprite.setPivot(0, 0);
		this.addChild(fillSprite);
		if (reversed)
			fillSprite.setClipRect(new Rect((int) (fillSprite.getOffsetX() * (1 - this.currentRatio)), 0, fillSprite.getOffsetX(), fillSprite.getOffsetY()));
		else
			fillSprite.setClipRect(new Rect(0, 0, (int) (fillSprite.getOffsetX() * this.currentRatio), fillSprite.getOffsetY()));
		if (reversed)
			fillSprite.setScaleX(-1);

	}

	/**
	 * This only records the target; the fill moves in update, starting from currentRatio.
	 */
	public final void start(long duration, float targetRatio)
	{
		this.state = STATE_RUNNING;
		this.startTime = System.currentTimeMillis();
		this.duration = duration;
		// Not capped at 1, unlike the constructor ratios.
		this.targetRatio = targetRatio;
	}

	public final void update()
	{
		if (this.state == this.STATE_RUNNING)
		{
			long now = System.currentTimeMillis();
			long ellapsed = (now - startTime);
			// A duration of 0 or less skips to the else branch and sets the target at once.
			if (ellapsed < duration) {
				float progress = (float) ellapsed / duration;
				// From 0.2 to 0.8 over 1000 ms, 500 ms in gives 0.2 + 0.5 * 0.6 = 0.5.
				float finalRatio = progress * (targetRatio - currentRatio) + currentRatio;
				if (reversed) {
					fillSprite.setClipRect(new Rect((int) (fillSprite.getOffsetX() * (1 - finalRatio)), 0, fillSprite.getOffsetX(), fillSprite.getOffsetY()));
				}
				else {
					fillSprite.setClipRect(new Rect(0, 0, (int) (fillSprite.getOffsetX() * finalRatio), fillSprite.getOffsetY()));
				}
					
					
			}
			else {
				if (reversed)
					fillSprite.setClipRect(new Rect((int) (fillSprite.getOffsetX() * (1 - targetRatio)), 0, fillSprite.getOffsetX(), fillSprite.getOffsetY()));
				else
					fillSprite.setClipRect(new Rect(0, 0, (int) (fillSprite.getOffsetX() * targetRatio), fillSprite.getOffsetY()));
				this.state = this.STATE_IDLE;
				// Storing the target makes the next start animate from where this one ended; until
				// then currentRatio stays the fixed start of the interpolation.
				currentRatio = targetRatio;
			}
			
		}
	}
}
