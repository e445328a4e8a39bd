/*
 * Checks EventDispatcher's queue. Events fire through the listener when dispatchIfMatch is given a
 * matching kind and a time they accept, oldest first. A default event fires once the time reaches
 * its own, while a kind 2 event needs the exact time.
 */
package com.bridero.speed.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

	@Test
	public void firesTheOldestEventOnceItsTimeIsReachedAndKeepsLaterOnesWaiting() {
		EventDispatcher dispatcher = new EventDispatcher();
		List<GameEvent> fired = new ArrayList<GameEvent>();
		dispatcher.setListener(fired::add);
		GameEvent first = new GameEvent(2f, 7);
		GameEvent second = new GameEvent(1f, 8);
		dispatcher.addEvent(first);
		dispatcher.addEvent(second);

		// At 1.5 nothing fires, although second's time of 1 has passed, because first was added
		// earlier and is still waiting ahead of it.
		dispatcher.dispatchIfMatch(3, 1.5f);
		assertTrue(fired.isEmpty());
		dispatcher.dispatchIfMatch(0, 5f);
		assertTrue("another kind does not fire it", fired.isEmpty());

		// Two calls at time 2 end with both events fired, first before second in the order they
		// were added.
		dispatcher.dispatchIfMatch(3, 2f);
		dispatcher.dispatchIfMatch(3, 2f);
		assertEquals(2, fired.size());
		assertEquals(7, fired.get(0).value);
		assertEquals(8, fired.get(1).value);
		assertTrue(first.handled);
	}

	@Test
	public void kindTwoFiresOnlyOnAnExactMatch() {
		EventDispatcher dispatcher = new EventDispatcher();
		List<GameEvent> fired = new ArrayList<GameEvent>();
		dispatcher.setListener(fired::add);
		GameEvent event = new GameEvent(4f, 1);
		event.kind = 2;
		dispatcher.addEvent(event);

		// A time of 5 is past the event's 4 but does not fire it, because kind 2 matches only
		// exactly.
		dispatcher.dispatchIfMatch(2, 5f);
		assertTrue(fired.isEmpty());
		dispatcher.dispatchIfMatch(2, 4f);
		assertEquals(1, fired.size());
	}
}
