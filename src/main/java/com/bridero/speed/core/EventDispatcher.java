/*
 * Fires queued game events in the order they were added. Each call checks only the head of the
 * queue, so at most one event fires per call.
 */
package com.bridero.speed.core;

import java.util.ArrayList;

/**
 * 事件分发控制器
 * 
 *
 */
public final class EventDispatcher {
	private ArrayList events = new ArrayList();
	private GameListener listener;

	public boolean bossEnabled;
	public String introMessage = null;
	public String introSound = null;
	public int carIndex = -1;
	public int counter = 0;
	public boolean carTuned = false;

	public final void dispatchIfMatch(int kind, float input) {
		if (this.events.size() > 0) {
			GameEvent event = (GameEvent) this.events.get(0);
			// 只有类型相同且满足时间条件的第一个事件才会分发
			if (event.kind != kind
					|| !(((kind == 0) && (input >= event.time))
							|| ((kind == 1) && (input >= event.time))
							|| ((kind == 2) && (input == event.time))
							|| ((kind == 3) && (input >= event.time)))) {
				// Reached when the head has another kind or fails its time check, and a later
				// event that would match still waits. Kind 2 needs input exactly equal to time;
				// the other kinds need input at or past it.
				event = null;
			}

			if (event != null) {

				if (this.listener != null) {

					this.listener.onEvent(event);

				}
				event.handled = true;
				this.events.remove(event);

			}

		}
	}

	public final void setListener(GameListener listener) {
		this.listener = listener;
	}

	public final void addEvent(GameEvent event) {
		this.events.add(event);
	}
}
