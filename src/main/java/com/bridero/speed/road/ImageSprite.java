/*
 * Draws one region of a texture atlas as a HUD element in 800×480 design units, scaled to the
 * screen and offset by the enclosing Group's origin. A fill fraction crops the width from the left
 * edge, and a tween can move or scale the sprite. commit and reset save and restore the region,
 * position and pivot.
 */
package com.bridero.speed.road;

import com.bridero.speed.core.Utils;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;

/**
 * 贴图集中一块区域的HUD精灵,坐标为800x480设计单位,绘制时按屏幕缩放。
 */
final class ImageSprite implements Drawable {
	private final Texture texture;
	private int srcX, srcY, srcW, srcH;
	private int x, y;
	private float scale = 1.0f;
	private float fill = 1.0f;// 横向显示比例(速度条)
	private boolean visible = true;
	private int pivotX, pivotY;
	private int[] saved;// commit保存、reset恢复的区域与位置
	private Tween tween;

	ImageSprite(int srcX, int srcY, int srcW, int srcH, int x, int y, Texture texture) {
		this.texture = texture;
		setRegion(srcX, srcY, srcW, srcH);
		setPosition(x, y);
		// Saves the starting state so reset always has something to restore.
		commit();
	}

	void setRegion(int srcX, int srcY, int srcW, int srcH) {
		this.srcX = srcX;
		this.srcY = srcY;
		this.srcW = srcW;
		this.srcH = srcH;
	}

	void setPivot(int x, int y) {
		pivotX = x;
		pivotY = y;
	}

	void commit() {
		saved = new int[] { srcX, srcY, srcW, srcH, x, y, pivotX, pivotY };
	}

	/**
	 * Restores the saved region, position and pivot, sets scale back to 1 and drops any running
	 * tween; fill and visibility keep their current values.
	 */
	void reset() {
		setRegion(saved[0], saved[1], saved[2], saved[3]);
		setPosition(saved[4], saved[5]);
		setPivot(saved[6], saved[7]);
		scale = 1.0f;
		tween = null;
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	boolean isVisible() {
		return visible;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	int getWidth() {
		return srcW;
	}

	int getHeight() {
		return srcH;
	}

	void setFill(float fill) {
		this.fill = fill;
	}

	Tween tween(boolean hideAtEnd) {
		tween = new Tween(hideAtEnd);
		return tween;
	}

	@Override
	public void update(float dt) {
		if (tween != null) {
			boolean running = tween.step(dt);
			if (tween.moves) {
				// A move tween drives the position; any other tween drives only the scale.
				setPosition(Math.round(tween.x), Math.round(tween.y));
			} else {
				scale = tween.scale;
			}
			if (!running) {
				if (tween.hideAtEnd) {
					visible = false;
				}
				tween = null;
			}
		}
	}

	@Override
	public void draw(FrameBuffer buffer) {
		// Fill crops the source width: srcW 200 with fill 0.5 draws the left 100 source pixels,
		// and a fill that rounds to 0 draws nothing.
		int w = Math.round(srcW * fill);
		if (!visible || texture == null || w <= 0) {
			return;
		}
		float sx = Utils.getScreenWidth() / 800.0f;
		float sy = Utils.getScreenHeight() / 480.0f;
		// On a 1600×960 screen sx = sy = 2, so a sprite at x 100 inside a group at 50 lands at
		// screen x 300 and is drawn at twice its scaled size.
		buffer.blit(texture, srcX, srcY, Math.round((Group.originX + x) * sx), Math.round((Group.originY + y) * sy),
				w, srcH, Math.round(w * scale * sx), Math.round(srcH * scale * sy), 255, false);
	}
}
