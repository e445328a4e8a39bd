/*
 * Holds HUD children and draws them relative to its own position. During its draw it adds that
 * position to the shared static origin and takes it off afterward, so nested groups add up their
 * offsets. An optional tween moves the group and can hide it when done.
 */
package com.bridero.speed.road;

import com.threed.jpct.FrameBuffer;

import java.util.ArrayList;

/**
 * HUD容器:子元素以组的位置为原点绘制。
 */
final class Group implements Drawable {
	// 正在绘制的组的累计原点,子精灵据此偏移
	static int originX, originY;
	private final ArrayList<Drawable> children = new ArrayList<>();
	private boolean visible = true;
	private int x, y;
	private Tween tween;

	void add(Drawable child) {
		children.add(child);
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	boolean isVisible() {
		return visible;
	}

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	Tween tween(boolean hideAtEnd) {
		tween = new Tween(hideAtEnd);
		return tween;
	}

	void stopTweens() {
		tween = null;
	}

	@Override
	public void update(float dt) {
		if (tween != null) {
			boolean running = tween.step(dt);
			// Tween values are rounded to whole design units.
			setPosition(Math.round(tween.x), Math.round(tween.y));
			if (!running) {
				if (tween.hideAtEnd) {
					visible = false;
				}
				tween = null;
			}
		}
		// Children keep updating while the group is hidden; only drawing is skipped.
		for (int i = 0; i < children.size(); i++) {
			children.get(i).update(dt);
		}
	}

	@Override
	public void draw(FrameBuffer buffer) {
		if (!visible) {
			return;
		}
		originX += x;
		originY += y;
		for (int i = 0; i < children.size(); i++) {
			children.get(i).draw(buffer);
		}
		// Removing the offset again returns the origin to the parent's value before the next
		// sibling draws.
		originX -= x;
		originY -= y;
	}
}
