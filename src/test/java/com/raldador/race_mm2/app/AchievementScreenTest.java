/*
 * Drives the achievement screen end to end through Device. open() launches the program and edits
 * the profile singletons so that a claimable gold stage exists. It then taps through the menu
 * until an AchievementScreen is the current Activity, and keeps the AchieveScreen that its game
 * view's loop runs. The tests tap screen points and read that screen's private rows, buttons,
 * containers and labels by reflection. Every test must call open() first, because the After method
 * closes the Device that open() creates.
 */
package com.raldador.race_mm2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.effect.SceneNode;
import app.ui.MenuButton;

import com.bridero.speed.car.Achievement;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.xui.achieve.AchieveScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The achievements as the device drives them, opened from the main menu's career button. */
@RunWith(RobolectricTestRunner.class)
public class AchievementScreenTest {
	private Device device;
	/**
	 * Taken by open() from the Activity's game loop; every reflective read in the tests goes
	 * through it.
	 */
	private AchieveScreen screen;

	/** The program started on a day its login reward was taken, the gold achievement's next stage just reached. */
	private void open() {
		device = new Device().launch();
		PlayerProfile profile = PlayerProfile.getInstance();
		// Today's date as the eight-digit number that the yyyyMMdd pattern gives, so the profile's
		// stored day matches the running day.
		profile.systemDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		profile.levelProgress = 1;
		Achievement gold = AchievementManager.getInstance().getAchievement(3);
		// Adds just the gold still missing for the current stage's threshold: with a threshold of
		// 1000 and progress of 400, it adds 600.
		profile.addGold(gold.thresholds[gold.levelCount] - gold.progress);
		// Runs at most 60 rounds of two taps and their waits, about 1.8 s of device time each. The
		// loop ends as soon as an AchievementScreen is on top, so a quick start costs only one
		// round.
		for (int i = 0; i < 60 && !(device.current() instanceof AchievementScreen); i++) {
			device.tap(710, 390);
			device.waitMs(1200);
			device.tap(675, 350);
			device.waitMs(600);
		}
		device.waitMs(1000);
		// The casts hold only when the loop above reached AchievementScreen; otherwise the test
		// fails here.
		screen = (AchieveScreen) ((AchievementScreen) device.current()).gameView.getLoop().getScreen();
	}

	/**
	 * Rows are indexed the same way as the manager's achievements, so row 3 pairs with
	 * getAchievement(3) in the tests.
	 */
	private Object row(int i) {
		return ((Object[]) ReflectionHelpers.getField(screen, "collectItems"))[i];
	}

	private void tapClaim(int i) {
		MenuButton claim = ((MenuButton[]) ReflectionHelpers.getField(screen, "collectButtons"))[i];
		// Taps 20 px inside the button's top-left corner, read from its translation, so a moved or
		// scrolled button is still hit.
		device.tap((int) claim.getTranslateX() + 20, (int) claim.getTranslateY() + 20);
	}

	@After
	public void close() {
		device.close();
	}

	@Test
	public void theAchievementListShowsProgressAndStarsAndScrolls() {
		open();
		device.tap(630, 85);
		Achievement gold = AchievementManager.getInstance().getAchievement(3);
		// After open(), the gold achievement's levelCount names the stage just reached, so this
		// star must hold the class's shared lit bitmap.
		Object star = ((Object[]) ReflectionHelpers.getField(row(3), "starNodes"))[gold.levelCount];
		assertSame(ReflectionHelpers.getStaticField(row(3).getClass(), "starLightBitmap"), ReflectionHelpers.getField(star, "bitmap"));
		// An upward drag of 200 px over 300 ms must scroll the list by more than 100, which drives
		// scrollY negative.
		device.drag(500, 400, 500, 200, 300);
		assertTrue(screen.getScrollY() < -100);
	}

	@Test
	public void aReachedStageIsPaidOnceAndAnUnreachedOneNot() {
		open();
		device.tap(630, 85);
		PlayerProfile profile = PlayerProfile.getInstance();
		Achievement gold = AchievementManager.getInstance().getAchievement(3);
		// Stage, coins and score are read before any claim, so each later check is measured
		// against them.
		int stage = gold.levelCount, coins = profile.computeGoldCheck(), score = AchievementManager.getInstance().getScore();
		// Row 8's stage isn't reached, so its claim must leave the coins as they were.
		tapClaim(8);
		assertEquals(coins, profile.computeGoldCheck());
		tapClaim(3);
		// rewards[stage] holds the coins at index 0 and the score at index 1. Both are paid, and
		// levelCount moves on by one.
		assertEquals(coins + gold.rewards[stage][0], profile.computeGoldCheck());
		assertEquals(score + gold.rewards[stage][1], AchievementManager.getInstance().getScore());
		assertEquals(stage + 1, gold.levelCount);
		device.waitMs(700);
		device.tap(455, 459);
		// The next stage isn't reached, so a second claim on row 3 adds no coins.
		tapClaim(3);
		assertEquals(coins + gold.rewards[stage][0], profile.computeGoldCheck());
	}

	@Test
	public void theCareerTabShowsTheEightCareerStats() {
		open();
		device.tap(630, 85);
		device.tap(350, 85);
		assertTrue(((SceneNode) ReflectionHelpers.getField(screen, "careerContainer")).isVisible());
		assertFalse(((SceneNode) ReflectionHelpers.getField(screen, "collectContainer")).isVisible());
		Object[] stats = ReflectionHelpers.getField(screen, "careerItems");
		assertEquals(8, stats.length);
		// Stat 4's label is the manager's loadCarInfo(4) value followed by the 万 suffix.
		assertEquals(AchievementManager.getInstance().loadCarInfo(4).value + "万",
				ReflectionHelpers.getField(ReflectionHelpers.getField(stats[4], "valueLabel"), "text"));
		// a drag scrolls the career list, and the hidden list stays where it was
		device.drag(500, 400, 500, 200, 300);
		// The career rows' parent moves up with the drag, while the hidden collect rows' parent
		// keeps a translateY of 0.
		assertTrue(((SceneNode) ReflectionHelpers.getField(stats[0], "parent")).getTranslateY() < 0);
		assertEquals(0, ((SceneNode) ReflectionHelpers.getField(row(0), "parent")).getTranslateY(), 0);
	}

	@Test
	public void theNameIsSetThroughItsDialogWhichRefusesSigns() {
		open();
		device.tap(100, 150);
		// The '!' brings a toast, which state() reports and then clears. Pressing ok stores the
		// name without the sign, so "Ace!车神" becomes "Ace车神" in both the manager and the label.
		device.type("Ace!车神");
		assertTrue(device.state().contains("toast:"));
		device.dialog(true);
		assertEquals("Ace车神", AchievementManager.getInstance().getPlayerName());
		assertEquals("Ace车神", ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "nameText"), "text"));
	}

	@Test
	public void backAndTheBackKeyReturnToTheMenu() {
		open();
		// The on-screen back leads to the main menu. The entry tap is then repeated up to five
		// times to return before the BACK key is tried.
		device.tap(40, 30);
		device.waitMs(1000);
		assertTrue(String.valueOf(device.current()), device.current() instanceof MainMenuScreen);
		for (int i = 0; i < 5 && !(device.current() instanceof AchievementScreen); i++) {
			device.tap(675, 350);
			device.waitMs(1000);
		}
		device.back();
		device.waitMs(1000);
		assertTrue(String.valueOf(device.current()), device.current() instanceof MainMenuScreen);
	}
}
