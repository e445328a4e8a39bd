/*
 * Takes the view and effect number and leaves the rendered frame unchanged.
 */
package com.bridero.speed.road;

import com.threed.jpct.FrameBuffer;

/**
 * 关卡的屏幕后期效果。没有关卡带后期效果,绘制时不做任何事。
 */
final class PostProcessor {
	PostProcessor(GameView3D view, int effect) {
	}

	void render(FrameBuffer buffer) {
	}
}
