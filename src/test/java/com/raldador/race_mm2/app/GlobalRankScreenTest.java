/*
 * Drives the global rank screen through the Device under Robolectric, starting each time from a
 * fresh launch of the program. open() launches, seeds the shared PlayerProfile singleton with
 * today's date, a level progress, activation flags and no rank rewards paid, names the player,
 * then taps from the menu into GlobalRankScreen. The tests then read the RankScreen that the
 * activity's game loop runs, by reflection where its parts are private. Every test must call
 * open() first, because close() ends the device it creates.
 */
package com.raldador.race_mm2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.xui.achieve.RankScreen;
import com.bridero.speed.xui.level.RankItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The global rank as the device drives it, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GlobalRankScreenTest {
	/**
	 * Set only by open(); close() uses it without a null check.
	 */
	private Device device;

	/** The program started on a day its login reward was taken, by a player named 车神, then the menu's global rank button tapped. */
	private RankScreen open(int progress, int activation) {
		device = new Device().launch();
		PlayerProfile profile = PlayerProfile.getInstance();
		// Today as yyyyMMdd digits read as a long, the form systemDate is compared in, so the menu
		// treats today's login as already seen.
		profile.systemDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		profile.levelProgress = progress;
		profile.activationFlags = activation;
		// With no rank rewards counted, the reward test can expect exactly two after its claims.
		profile.awardProcess = 0;
		AchievementManager.getInstance().setPlayerName("车神");
		return enter();
	}

	/** Taps the menu's start, then its global rank button, until the global rank shows. */
	private RankScreen enter() {
		// At most 60 rounds of about 1.8 s of device time, stopping once GlobalRankScreen is
		// current; if it never is, the cast below throws ClassCastException.
		for (int i = 0; i < 60 && !(device.current() instanceof GlobalRankScreen); i++) {
			device.tap(710, 390);
			device.waitMs(1200);
			device.tap(675, 425);
			device.waitMs(600);
		}
		device.waitMs(1000);
		// The RankScreen is whatever screen the activity's game loop is running at this moment.
		return (RankScreen) ((GlobalRankScreen) device.current()).gameView.getLoop().getScreen();
	}

	@After
	public void close() {
		device.close();
	}

	@Test
	public void theListShowsThePlayerAtItsPlace() {
		RankScreen screen = open(1, 4096);
		// At progress 1 the player's row is index 4: its nameLabel holds rankTable[1][4][0] and
		// its scoreLabel holds the player's name.
		assertEquals(4, RankItem.highlightIndex);
		Object row = ((Object[]) ReflectionHelpers.getField(screen, "items"))[4];
		assertEquals(GameConfig.rankTable[1][4][0], ReflectionHelpers.getField(ReflectionHelpers.getField(row, "nameLabel"), "text"));
		assertEquals("车神", ReflectionHelpers.getField(ReflectionHelpers.getField(row, "scoreLabel"), "text"));
	}

	@Test
	public void theRankRewardIsPaidOncePerRise() {
		open(2, 4096);
		PlayerProfile profile = PlayerProfile.getInstance();
		int gold = profile.computeGoldCheck();
		device.tap(455, 355);
		// The first claim pays rewardTable[0][0] and nothing more.
		device.tap(110, 435);
		assertEquals(gold + GameConfig.rewardTable[0][0], profile.computeGoldCheck());
		// Two more rounds of claim taps add only rewardTable[1][0], leaving awardProcess at 2, so
		// claiming again without a rise pays nothing.
		for (int i = 0; i < 2; i++) {
			device.waitMs(700);
			device.tap(455, 459);
			device.tap(110, 435);
		}
		assertEquals(2, profile.awardProcess);
		assertEquals(gold + GameConfig.rewardTable[0][0] + GameConfig.rewardTable[1][0], profile.computeGoldCheck());
	}

	@Test
	public void theActivationOfferAnswersUnpaidAndItsCancelRemindsToActivate() {
		RankScreen screen = open(1, 8193);
		device.tap(455, 355);
		device.tap(110, 435);
		device.waitMs(700);
		device.tap(455, 459);
		assertTrue(screen.isActivating());
		device.waitMs(500);
		// Billing answers unpaid, so the offer stays open and the profile is not fully activated.
		device.tap(480, 414);
		assertTrue(screen.isActivating());
		assertFalse(PlayerProfile.getInstance().isFullActivated());
		// The cancel tap changes the flags from 8193 to 0x2003, and the tap at (352,355) closes
		// the reminder.
		device.tap(173, 106);
		assertEquals(0x2003, PlayerProfile.getInstance().activationFlags);
		device.waitMs(500);
		device.tap(352, 355);
		assertFalse(screen.isActivating());
	}

	@Test
	public void backAndTheBackKeyReturnToTheMenu() {
		open(1, 4096);
		device.tap(455, 355);
		device.tap(40, 30);
		device.waitMs(1000);
		assertTrue(String.valueOf(device.current()), device.current() instanceof MainMenuScreen);
		// enter() alone suffices, because the profile set by open() is kept.
		enter();
		device.tap(455, 355);
		device.back();
		device.waitMs(1000);
		assertTrue(String.valueOf(device.current()), device.current() instanceof MainMenuScreen);
	}
}
