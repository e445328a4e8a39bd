/*
 * Callback that EventDispatcher invokes with each event as it fires.
 */
package com.bridero.speed.core;

public abstract interface GameListener {
	public abstract void onEvent(GameEvent event);
}
