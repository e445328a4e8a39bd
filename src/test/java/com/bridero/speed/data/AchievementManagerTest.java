/*
 * Checks AchievementManager's counters, play-time tracking and stage claims, using Robolectric's
 * shadow clock for time. reload clears the private static instance by reflection so that
 * getInstance reads back what was stored; this is how counts are shown to survive a restart.
 */
package com.bridero.speed.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridero.speed.car.Achievement;
import com.bridero.speed.core.Utils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {

	@Before
	public void freshTracker() throws Exception {
		// An activity is set and the singleton reset before each test, so every test starts from a
		// tracker loaded afresh.
		Utils.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		reload();
	}

	private static AchievementManager reload() throws Exception {
		Field instance = AchievementManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return AchievementManager.getInstance();
	}

	@Test
	public void countsWhatItIsToldAndKeepsItAcrossARestart() throws Exception {
		AchievementManager tracker = AchievementManager.getInstance();
		for (int i = 0; i < 8; i++) {
			tracker.onRaceFinished();
		}
		for (int i = 0; i < 6; i++) {
			tracker.onRaceWon();
		}
		tracker.onItemUsed();
		// Only the three minutes between resume and pause are expected to count; the second pause,
		// with no resume before it, must add none of the next five.
		tracker.resume();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		tracker.pause();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		tracker.pause();

		tracker = reload();
		// After reload, index 1 holds the eight finished races and index 7 the one item used;
		// index 2 holds 75, which equals 6 * 100 / 8 for six wins in eight races.
		assertEquals(3, tracker.loadCarInfo(0).value);
		assertEquals(8, tracker.loadCarInfo(1).value);
		assertEquals(75, tracker.loadCarInfo(2).value);
		assertEquals(1, tracker.loadCarInfo(7).value);
		// refresh runs before achievement progress and the claimable count are read.
		tracker.refresh();
		assertEquals(6, tracker.getAchievement(1).progress);
		assertEquals("one stage of wins is claimable", 1, tracker.getCount());
		assertTrue(tracker.hasPendingNotice());
		assertFalse("the notice is given once", tracker.hasPendingNotice());
	}

	@Test
	public void aClaimPaysTheClaimedStageAndAdvances() {
		AchievementManager tracker = AchievementManager.getInstance();
		// A single gift of 1500000 gold makes two stages of achievement 3 claimable.
		tracker.onGoldAdded(1500000);
		assertEquals(2, tracker.getCount());

		// After the first claim, stage is 0, levelCount is 1 and the score holds rewards[0][1].
		// The second claim adds rewards[1][1]. A third claim, with only two stages reached, leaves
		// levelCount at 2 and nothing to claim.
		tracker.claim(3);
		Achievement gold = tracker.getAchievement(3);
		assertEquals(0, gold.stage);
		assertEquals(1, gold.levelCount);
		assertEquals(gold.rewards[0][1], tracker.getScore());

		tracker.claim(3);
		assertEquals(1, gold.stage);
		assertEquals(gold.rewards[0][1] + gold.rewards[1][1], tracker.getScore());

		tracker.claim(3);
		assertEquals("the third stage is not reached", 2, gold.levelCount);
		assertEquals(0, tracker.getCount());
	}
}
