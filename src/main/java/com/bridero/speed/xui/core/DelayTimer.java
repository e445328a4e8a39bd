/*
 * Records a tag, a delay in milliseconds and the creation time, all fixed at construction. It
 * never checks expiry itself.
 */
package com.bridero.speed.xui.core;

/**
 * 延时标记: 记下创建时刻, 调用方用 System.currentTimeMillis() - startTime > delay 判断到时,
 * 再按 tag (== 比较, 保留传入的字符串本身) 决定做什么.
 */
public final class DelayTimer {
	public final String tag;
	public final long delay;
	public final long startTime;

	public DelayTimer(String tag, long delay) {
		this.tag = tag;
		this.delay = delay;
		this.startTime = System.currentTimeMillis();
	}
}
