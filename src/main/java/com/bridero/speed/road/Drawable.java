/*
 * Lets HUD elements be advanced by elapsed seconds and then drawn to a frame buffer, so a group
 * can hold any mix of them.
 */
package com.bridero.speed.road;

import com.threed.jpct.FrameBuffer;

/**
 * HUD元素的共同接口。
 */
interface Drawable {
	void update(float dt);

	void draw(FrameBuffer buffer);
}
