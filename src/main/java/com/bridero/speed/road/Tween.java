/*
 * Interpolates between two points, or between two scale values kept in x, over a duration that
 * begins after an optional delay, using Utils.applyEasing. Owners call step each frame and read x,
 * y and scale until it returns false.
 */
package com.bridero.speed.road;

import com.bridero.speed.core.Utils;
import com.threed.jpct.SimpleVector;

/**
 * HUD元素的补间:移动位置或缩放,缓动类型见Utils.applyEasing。hideAtEnd为真时结束后隐藏目标。
 */
final class Tween {
	final boolean hideAtEnd;
	boolean moves;// true:位置补间 false:缩放补间
	float x, y, scale;
	private float fromX, fromY, toX, toY;
	private float duration, delay, time;
	private int ease;

	Tween(boolean hideAtEnd) {
		this.hideAtEnd = hideAtEnd;
	}

	// 从from移动到to
	void play(SimpleVector from, SimpleVector to, float duration, int ease) {
		moves = true;
		start(from.x, from.y, to.x, to.y, duration, ease, 0.0f);
	}

	// 缩放from到to
	void play(float from, float to, float duration, int ease, int flags) {
		moves = false;
		start(from, 0, to, 0, duration, ease, 0.0f);
	}

	// 延迟delay秒后缩放from到to
	void play(float kind, float from, float to, float duration, int ease, int flags, float unused, float delay) {
		moves = false;
		start(from, 0, to, 0, duration, ease, delay);
	}

	private void start(float fx, float fy, float tx, float ty, float duration, int ease, float delay) {
		fromX = fx;
		fromY = fy;
		toX = tx;
		toY = ty;
		this.duration = duration;
		this.ease = ease;
		this.delay = delay;
		time = 0.0f;
		// Sets x, y and scale to their start values at once, before the first frame.
		step(0.0f);
	}

	/** 推进补间并更新x、y、scale;结束时返回false */
	boolean step(float dt) {
		time += dt;
		// A duration of zero or less jumps straight to t = 1; during the delay t stays 0, so the
		// start value holds.
		float t = duration <= 0.0f ? 1.0f : Math.max(0.0f, time - delay) / duration;
		// With ease 7, reaching t = 1 maps back to the start value.
		float k = t >= 1.0f && ease == 7 ? 0.0f : Utils.applyEasing(t, ease, 0.0f);
		x = fromX + (toX - fromX) * k;
		y = fromY + (toY - fromY) * k;
		// Scale tweens keep their value in x, so copying x serves both kinds of tween.
		scale = x;
		// With a delay of 0.2 and a duration of 0.5, this stays true until 0.7 s in total have
		// been stepped.
		return time < delay + duration;
	}
}
