/*
 * Timed event record queued in EventDispatcher; kind defaults to 3, which fires once input reaches
 * time.
 */
package com.bridero.speed.core;

/**
 * 事件
 *
 */
public final class GameEvent {
	public float time;
	public String label;
	public int value;

	public int kind = 3;
	boolean handled;

	public GameEvent(float time, int value) {
		this.time = time;
		this.label = null;
		this.value = value;
		this.handled = false;
	}
}
