/*
 * Reaches the level select the way the car select does, by naming SelectLevelScreen to
 * CleanupScreen, once the menu is known to answer taps. open() sets progress 0 and taps start,
 * then career, until a toast appears, which shows the menu is up and reacting. It then sets the
 * real progress and activation, clears every level's unlocked flag, and replaces the menu. The
 * tests drive LevelSelectScreen, the screen of the activity's game loop, and read its private
 * parts by reflection. Billing answers unpaid here.
 */
package com.raldador.race_mm2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.LevelState;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.xui.achieve.LevelSelectScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The level select as the device drives it: the program started, then the level select opened as the car select opens it. Drawn for real, as the story's lines end when drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectLevelScreenTest {
	private Device device;

	/** Opens the level select, once the menu answers (its career button is closed before the first level), for a player at this progress and activation state. */
	private LevelSelectScreen open(int progress, int activation) {
		device = new Device().launch();
		PlayerProfile profile = PlayerProfile.getInstance();
		profile.systemDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		profile.levelProgress = 0;
		// At most 60 rounds of 1.5 s; with progress 0 the career tap only shows a toast, so the
		// loop never leaves the menu.
		for (int i = 0; i < 60 && !device.state().contains("toast:"); i++) {
			device.tap(710, 390);
			device.waitMs(1200);
			device.tap(675, 350);
			device.waitMs(300);
		}
		profile.levelProgress = progress;
		profile.activationFlags = activation;
		// Every level's unlocked flag is cleared before the level select opens and reads the
		// profile.
		for (LevelState level : profile.levels) {
			level.unlocked = false;
		}
		// Finishing the menu first leaves only the new CleanupScreen chain on the device.
		device.current().finish();
		device.current().startActivity(new Intent(device.current(), CleanupScreen.class).putExtra("next_screen", "SelectLevelScreen"));
		device.waitMs(1000);
		return (LevelSelectScreen) ((SelectLevelScreen) device.current()).gameView.getLoop().getScreen();
	}

	@After
	public void close() {
		device.close();
	}

	@Test
	public void levelsPageWithTheArrowsAndScrollByDrag() {
		LevelSelectScreen screen = open(0, 4096);
		// Two right-arrow taps from level 0 reach 2, and the left arrow returns to 1.
		device.tap(745, 130);
		device.tap(745, 130);
		assertEquals(2, screen.getSelectedLevel());
		device.tap(50, 130);
		assertEquals(1, screen.getSelectedLevel());
		// past the window's last slot and back past its first: the strip moves, the highlight stays in slot 0
		for (int i = 0; i < 4; i++) {
			device.tap(745, 130);
		}
		for (int i = 0; i < 4; i++) {
			device.tap(50, 130);
		}
		assertEquals(1, screen.getSelectedLevel());
		assertEquals(0, (int) ReflectionHelpers.getField(screen, "scrollIndex"));
		assertEquals(-screen.getLevelItemWidth(), screen.getScrollX(), 1);
		// A 400 px leftward drag pulls scrollX below −100.
		device.drag(600, 110, 200, 110, 300);
		assertTrue(screen.getScrollX() < -100);
	}

	@Test
	public void aPickedLevelShowsItsMapTitleAndGoal() {
		LevelSelectScreen screen = open(19, 4096);
		// At progress 19 this tap selects level 17: the map sprite shows the very bitmap
		// mapBitmaps[17], and the labels show level 17's title and difficultyLabels[17].
		device.tap(325, 110);
		assertEquals(17, screen.getSelectedLevel());
		assertSame(((Object[]) ReflectionHelpers.getField(screen, "mapBitmaps"))[17],
				ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mapSprite"), "bitmap"));
		assertEquals(LevelManager.getInstance().getLevel(17).title, ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "levelNameLabel"), "text"));
		assertEquals(LevelManager.difficultyLabels[17], ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "detailLabel"), "text"));
	}

	@Test
	public void aLockedLevelRefusesToStart() {
		LevelSelectScreen screen = open(1, 8193);
		device.tap(475, 110);
		assertEquals(3, screen.getSelectedLevel());
		device.state();
		// At progress 1, level 3 is locked, so start shows the refusal toast and stays.
		device.tap(680, 435);
		String state = device.state();
		assertTrue(state, state.contains("toast: 此关卡尚未解锁！"));
		assertTrue(device.current() instanceof SelectLevelScreen);
	}

	@Test
	public void backGoesToTheCarSelectAndTheBackKeyToTheMenu() {
		open(0, 4096);
		// The back key goes to the menu, while the on-screen back at (40,30) goes to the car
		// select.
		device.back();
		device.waitMs(1000);
		assertTrue(String.valueOf(device.current()), device.current() instanceof MainMenuScreen);
		device.current().finish();
		device.current().startActivity(new Intent(device.current(), CleanupScreen.class).putExtra("next_screen", "SelectLevelScreen"));
		device.waitMs(1000);
		device.tap(40, 30);
		device.waitMs(1000);
		assertTrue(String.valueOf(device.current()), device.current() instanceof SelectCarScreen);
	}

	@Test
	public void theActivationOfferAnswersUnpaidAndItsCancelRemindsToActivate() {
		LevelSelectScreen screen = open(1, 8193);
		// With flags 8193, start opens the activation offer.
		device.tap(680, 435);
		assertTrue(screen.isActivatePopupShown());
		device.waitMs(500);
		device.tap(480, 414);
		device.waitMs(500);
		// After two pay taps the popup stays, and the profile reports advanced activation.
		device.tap(480, 414);
		assertTrue(screen.isActivatePopupShown());
		assertTrue(PlayerProfile.getInstance().isAdvancedActivated());
		// Cancel sets the flags to 8195, and the back key then leaves both the popup and the
		// screen in place.
		device.tap(173, 106);
		assertEquals(8195, PlayerProfile.getInstance().activationFlags);
		device.back();
		assertTrue(screen.isActivatePopupShown());
		assertTrue(device.current() instanceof SelectLevelScreen);
	}
}
