/*
 * Drives the race Activity through Device and, by reflection, through the game view's renderer and
 * the HUD loop's current screen. That screen's fields tell which popup is open. race() resets the
 * profile and control singletons, repeats the menu's loading, lets a test change settings, then
 * enters GameScreen through CleanupScreen and runs until the race is running;
 * newPlayersFirstLevel() instead starts from scratch through the level select. Renderer frames are
 * given directly at 17 ms each, while taps go through Device's 33 ms frames. Popups are tapped
 * only once visible, and tapped again while a tap isn't taken.
 */
package com.raldador.race_mm2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.bridero.speed.car.ControlSettings;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.AssetLoader;
import com.bridero.speed.core.SoundManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The race screen as the device drives it: the race is entered as the level select enters it, its
 * renderer gets a frame every 17 ms of device time, and the player taps the HUD's zones (800x480:
 * pause 760,30; view 760,95; control 760,155; gas 720,270) and the overlay's popups. Drawn for real, as a
 * story's lines end when drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
	private Device device;
	/**
	 * Set by race() or newPlayersFirstLevel(); every helper reads its gameView and hudView.
	 */
	private GameScreen screen;

	@After
	public void close() {
		device.close();
	}

	/** From the launcher (its cars loaded) into a race of the mode, up to the green light. */
	private void race(String mode) {
		race(mode, () -> {
		});
	}

	private void race(String mode, Runnable before) {
		// Set before launch so the session counts as begun; newPlayersFirstLevel() clears it
		// instead.
		MainMenuScreen.sessionStarted = true;
		device = new Device().launch();
		// Clearing the singletons makes getInstance() build fresh ones, so load() reads only saved
		// state and no earlier test's changes carry over.
		ReflectionHelpers.setStaticField(PlayerProfile.class, "instance", null);
		ReflectionHelpers.setStaticField(ControlSettings.class, "instance", null);
		PlayerProfile.getInstance().load();
		// what the menu's load task does once its logos are over
		SoundManager.getInstance().init(device.current().getApplicationContext());
		AssetLoader.getInstance().load();
		// Runs after loading and before the race starts, so its profile and settings changes are
		// what the race sees.
		before.run();
		// as every screen leaves: finish, then the cleanup screen starts the next
		Activity menu = device.current();
		menu.finish();
		menu.startActivity(new Intent(menu, CleanupScreen.class).putExtra("next_screen", "GameScreen")
				.putExtra("next_screen_param", mode));
		// 700 ms is 21 frames, enough for CleanupScreen to start GameScreen; otherwise the cast
		// below fails.
		device.waitMs(700);
		screen = (GameScreen) device.current();
		toGreenLight();
	}

	private void toGreenLight() {
		drive(60, () -> {
			if (overlay("message") != null) {
				// a message before the start (the level's intro, an offer) holds the countdown until its ok is tapped
				tapWhenShown("message", "okButton", 400, 331);
			}
			if (overlay("itemShop") != null) {
				// so does the item shop offered to a player low on items, until it is closed
				tapWhenShown("itemShop", "closeButton", 455, 414);
			}
			// Up to 60 s of renderer frames, about 3530, with both popups checked before each
			// frame.
			return screen.gameView.isRaceRunning();
		});
	}

	/** Renderer frames, 17 ms of device time each, until the condition holds. */
	private void drive(float seconds, BooleanSupplier until) {
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(screen.gameView, "renderer");
		// The condition is tested before each frame, so a condition already true costs no frames;
		// 1 s allows 59 frames.
		for (int f = 0; f < seconds * 1000 / 17 && !until.getAsBoolean(); f++) {
			frame(renderer);
		}
		// Uses device.state() as the message, so a failure shows the Activity, its screen and what
		// was shown.
		assertTrue(device.state(), until.getAsBoolean());
	}

	private static void frame(GLSurfaceView.Renderer renderer) {
		// The clock moves 17 ms before the frame is drawn, so the game's timing sees the new time.
		// The Looper is then drained of what the frame posted.
		ShadowSystemClock.advanceBy(Duration.ofMillis(17));
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the popup's button once its entrance has shown it. */
	private void tapWhenShown(String popup, String button, int x, int y) {
		tapWhenShown(() -> overlay(popup), button, x, y);
	}

	private void tapWhenShown(java.util.function.Supplier<Object> popup, String button, int x, int y) {
		// Waits up to 300 Device frames, about 10 s, for the popup and its button to be visible,
		// then taps even if they never were.
		for (int i = 0; i < 300 && (popup.get() == null || !(Boolean) ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.getField(popup.get(), button), "isVisible")); i++) {
			device.frames(1);
		}
		device.tap(x, y);
	}

	/** Taps the popup's button until the popup is gone, as a player taps again when a tap is lost. */
	private void tapAway(String popup, String button, int x, int y) {
		// Makes at most five rounds, and stops once the popup is gone or the HUD view is null.
		for (int i = 0; i < 5 && screen.hudView != null && overlay(popup) != null; i++) {
			tapWhenShown(popup, button, x, y);
			device.frames(3);
		}
	}

	/** Puts the player 20 ahead of the line on its last lap, as a lead would, and lets the race end itself. */
	private void finish(String popup) {
		com.bridero.speed.road.Car car = screen.gameView.getPlayerCar();
		// Puts the car on the last lap (for example lap 2 of a 3-lap level) and 20 short of the
		// road's full distance.
		car.lapCount = screen.gameView.getLevel().laps - 1;
		car.placeOnRoad(screen.gameView.getRoad().fullDistance - 20, 0);
		drive(30, () -> overlay(popup) != null);
	}

	/** The race won on level 1 to the win popup, its lottery, and its prize taken. */
	private Object wonRaceToItsPrize() {
		finish("winPopup");
		Object win = overlay("winPopup");
		tapWhenShown(() -> win, "lotteryButton", 460, 467);
		// The lottery has taken the tap once the popup's phase passes 11.
		tapUntil(460, 467, () -> (Integer) ReflectionHelpers.getField(win, "phase") > 11);
		// the prize board stops on its prize by itself, then the prize waits for its ok
		tapWhenShown(() -> ReflectionHelpers.getField(win, "congratsPopup"), "okButton", 455, 457);
		// The prize counts as taken once the congrats popup is cleared from the win popup.
		tapUntil(455, 457, () -> ReflectionHelpers.getField(win, "congratsPopup") == null);
		return win;
	}

	/** Taps until the program shows it took the tap, as a player taps again when a tap is lost. */
	private void tapUntil(int x, int y, BooleanSupplier taken) {
		// Makes up to five taps with three frames after each; the check comes first, so an already
		// taken tap costs nothing.
		for (int i = 0; i < 5 && !taken.getAsBoolean(); i++) {
			device.tap(x, y);
			device.frames(3);
		}
		assertTrue(device.state(), taken.getAsBoolean());
	}

	private Object overlay(String field) {
		return ReflectionHelpers.getField(screen.hudView.getLoop().getScreen(), field);
	}

	@Test
	public void loadingBarGivesWayToTheCountdownAndTheRace() {
		race("0");
		assertNull(overlay("loadingPopup"));
		// The car's distance at the green light, which must grow by more than 5 within 1 s.
		float start = screen.gameView.getPlayerCar().absDistance;
		drive(1, () -> false || screen.gameView.getPlayerCar().absDistance > start + 5);
	}

	@Test
	public void touchOnTheLeftHalfSteersLeftUntilReleased() {
		race("0");
		// A drag ends in ACTION_UP, so no steering remains after it.
		device.drag(100, 400, 101, 400, 300);
		assertFalse(screen.isSteering());
		float lateral = screen.gameView.getPlayerCar().lateralOffset;
		// Action 0 is ACTION_DOWN and 1 is ACTION_UP. They are sent straight to the Activity on
		// the left half, and steering holds between them.
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 100, 400, 0));
		assertTrue(screen.isSteering());
		assertTrue(screen.getSteerSpeed() > 0);
		drive(1, () -> screen.gameView.getPlayerCar().lateralOffset > lateral + 0.1f);
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 100, 400, 0));
		assertFalse(screen.isSteering());
	}

	@Test
	public void tiltSteersInTiltMode() {
		race("0", () -> ControlSettings.getInstance().setControlMode(2));
		device.tilt(0f, -4f, 9f);
		assertTrue(screen.isSteering());
		assertTrue(screen.getSteerSpeed() > 0);
		device.tilt(0f, 0f, 9.8f);
		// the readings are averaged over the last seven
		device.waitMs(300);
		assertFalse(screen.isSteering());
	}

	@Test
	public void pauseButtonPausesAndContinueResumes() {
		race("0");
		device.tap(760, 30);
		// The pause zone blocks the game view and opens the pause popup.
		assertTrue(screen.gameView.isBlocked());
		assertNotNull(overlay("pausePopup"));
		tapAway("pausePopup", "continueButton", 400, 159);
		assertFalse(screen.gameView.isBlocked());
		assertNull(overlay("pausePopup"));
	}

	@Test
	public void pauseRestartStartsTheRaceAgain() {
		race("0");
		// The race first runs past 1 s, so an elapsed time under 1 s after the restart shows that
		// the clock started over.
		drive(2, () -> screen.gameView.getElapsedMs() > 1000);
		device.tap(760, 30);
		tapAway("pausePopup", "resetButton", 405, 245);
		assertFalse(screen.gameView.isBlocked());
		assertFalse(screen.gameView.isRaceRunning());
		toGreenLight();
		assertTrue(screen.gameView.getElapsedMs() < 1000);
	}

	@Test
	public void theRaceMusicIsChosenByTheLevel() {
		// even levels race to the first game track, odd ones to the second
		race("0", () -> PlayerProfile.getInstance().lastPlayed = 1);
		android.media.MediaPlayer player = ReflectionHelpers.getStaticField(com.bridero.speed.core.MusicManager.class, "player");
		assertTrue(player.isPlaying());
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://"
				+ screen.getPackageName() + "/" + com.fcjisu.cmcc.R.raw.music_game_2), shadowOf(player).getDataSource());
	}

	@Test
	public void backPausesAndQuitLeavesForTheCarSelect() {
		// at the green light, with the countdown's last message a second away
		race("0");
		// No dialog is shown at the green light, so BACK reaches the Activity, which pauses the
		// race.
		device.back();
		assertTrue(screen.gameView.isBlocked());
		tapAway("pausePopup", "quitButton", 400, 321);
		device.waitMs(1000);
		assertTrue(device.state(), device.current() instanceof SelectCarScreen);
	}

	@Test
	public void itemWithNoneLeftOffersAPurchaseThatTheBillingStandInRefuses() {
		race("0");
		PlayerProfile profile = PlayerProfile.getInstance();
		// The flags and gas change after the green light, so the race starts from saved values and
		// only the gas tap sees the change.
		profile.activationFlags = 12288;
		// Subtracts the whole gas count, leaving zero.
		profile.addGas(-profile.computeGasCheck());
		device.tap(720, 270);
		assertTrue(screen.gameView.isBlocked());
		assertNotNull(overlay("message"));
		tapWhenShown("message", "okButton", 503, 331);
		// The ok brings no gas: the count stays 0 and the game stays blocked with the offer open
		// until cancel closes it.
		assertEquals(0, profile.computeGasCheck());
		assertTrue(screen.gameView.isBlocked());
		tapWhenShown("message", "cancelButton", 297, 331);
		assertFalse(screen.gameView.isBlocked());
	}

	@Test
	public void viewButtonTogglesTheView() {
		race("0");
		int view = ControlSettings.getInstance().getViewMode();
		device.tap(760, 95);
		// The view mode flips between 0 and 1: from 0, 1 - 0 gives 1.
		assertEquals(1 - view, ControlSettings.getInstance().getViewMode());
	}

	@Test
	public void controlButtonSwitchesToTiltOnConfirm() {
		race("0");
		device.tap(760, 155);
		assertNotNull(overlay("message"));
		tapWhenShown("message", "okButton", 503, 331);
		// Mode 2 is the mode that tiltSteersInTiltMode races in.
		assertEquals(2, ControlSettings.getInstance().getControlMode());
		assertFalse(screen.gameView.isBlocked());
	}

	@Test
	public void aWonRaceEndsInTheWinPopupWhosePrizeLeadsToTheCarSelect() {
		race("0", () -> {
			// Progress 1 with level 1 last played, so the win raises the progress to 2.
			PlayerProfile.getInstance().levelProgress = 1;
			PlayerProfile.getInstance().lastPlayed = 1;
		});
		// an unactivated player is taken from the prize to the car select
		wonRaceToItsPrize();
		// Waits up to 60 frames, about 2 s, for the car select.
		for (int i = 0; i < 60 && !(device.current() instanceof SelectCarScreen); i++) {
			device.frames(1);
		}
		assertTrue(device.state(), device.current() instanceof SelectCarScreen);
		assertEquals(2, PlayerProfile.getInstance().levelProgress);
		assertTrue(PlayerProfile.getInstance().lastPlayedResult);
	}

	@Test
	public void aLostRaceOffersACarPackThatStaysUnpaidAndItsRetryRestartsTheRace() throws Exception {
		race("0", () -> PlayerProfile.getInstance().lastPlayed = 1);
		// the mode-0 levels can't be lost from the lead: the goal rank is set above the lead
		java.lang.reflect.Field rankGoal = screen.gameView.getLevel().getClass().getDeclaredField("rankGoal");
		rankGoal.setAccessible(true);
		int goal = rankGoal.getInt(screen.gameView.getLevel());
		// The goal is restored in finally, so the level keeps it even if the wait for the popup
		// fails.
		rankGoal.setInt(screen.gameView.getLevel(), 0);
		try {
			finish("losePopup");
		} finally {
			rankGoal.setInt(screen.gameView.getLevel(), goal);
		}
		assertFalse(PlayerProfile.getInstance().lastPlayedResult);
		// the offer of the first locked car's pack comes over the lose popup
		tapWhenShown("parcelPopup", "buyButton", 575, 414);
		// A pendingCode of 12 shows the buy tap was taken; the popup's close sits on the same row
		// at 335.
		tapUntil(575, 414, () -> screen.pendingCode == 12);
		assertTrue(PlayerProfile.getInstance().cars[4].available);
		tapUntil(335, 414, () -> overlay("parcelPopup") == null);
		tapWhenShown("losePopup", "replayButton", 337, 470);
		tapUntil(337, 470, () -> overlay("losePopup") == null);
		// Replay restarts the same level from lap 0.
		assertEquals(0, screen.gameView.getPlayerCar().lapCount);
		toGreenLight();
	}

	@Test
	public void goldRaceTimeUpOffersMoreTimeUnpaidOrLeavesForTheMenu() {
		race("1", () -> PlayerProfile.getInstance().activationFlags = 12288);
		// The finishing target is the level goal times finishFactor, and progress is set 0.3 short
		// of it. With a goal of 60 and a factor of 1, for example, progress becomes 59.7.
		float goal = screen.gameView.getLevel().goal * ReflectionHelpers.<Number>getField(screen.gameView, "finishFactor").floatValue();
		ReflectionHelpers.setField(screen.gameView, "progress", goal - 0.3f);
		drive(2, () -> overlay("goldGamePopup") != null);
		assertTrue(screen.gameView.isBlocked());
		tapWhenShown("goldGamePopup", "okButton", 575, 414);
		// A pendingCode of 11 shows the offer's ok was taken.
		tapUntil(575, 414, () -> screen.pendingCode == 11);
		// unpaid: no time is added, and the offer stays
		assertNotNull(overlay("goldGamePopup"));
		assertTrue(screen.gameView.isBlocked());
		// The other button leaves GameScreen; the main menu must follow.
		tapUntil(335, 414, () -> !(device.current() instanceof GameScreen));
		device.waitMs(1000);
		assertTrue(device.state(), device.current() instanceof MainMenuScreen);
	}

	@Test
	public void anActivatedWinContinuesThroughTheStoryToTheCarSelect() {
		race("0", () -> {
			PlayerProfile.getInstance().levelProgress = 1;
			PlayerProfile.getInstance().lastPlayed = 1;
			PlayerProfile.getInstance().activationFlags = 12288;
		});
		Object win = wonRaceToItsPrize();
		tapWhenShown(() -> win, "continueButton", 597, 470);
		tapUntil(597, 470, () -> overlay("storyPopup") != null);
		// the level's story, a tap a line, ends in the car select
		for (int i = 0; i < 40 && device.current() == screen; i++) {
			device.tap(400, 390);
		}
		device.waitMs(1000);
		assertTrue(device.state(), device.current() instanceof SelectCarScreen);
		assertEquals(2, PlayerProfile.getInstance().levelProgress);
	}

	/** From the launcher as a new player in a new process, past the logos and loading, through the level select into level 1. */
	private void newPlayersFirstLevel() {
		// Cleared before launch so the menu plays its logos and loading, and the singletons are
		// rebuilt from saved state.
		MainMenuScreen.sessionStarted = false;
		ReflectionHelpers.setStaticField(PlayerProfile.class, "instance", null);
		ReflectionHelpers.setStaticField(ControlSettings.class, "instance", null);
		device = new Device().launch();
		// 10 s is 303 frames, which covers the logos and loading.
		device.waitMs(10000);
		device.current().finish();
		// Enters the level select the way a finishing screen does, through CleanupScreen.
		device.current().startActivity(new Intent(device.current(), CleanupScreen.class).putExtra("next_screen", "SelectLevelScreen"));
		device.waitMs(1000);
		device.tap(680, 435);
		// Taps until the level select gives way, at most 12 times.
		for (int i = 0; i < 12 && device.current() instanceof SelectLevelScreen; i++) {
			device.tap(400, 400);
		}
		device.waitMs(1000);
		screen = (GameScreen) device.current();
	}

	/**
	 * The race's frames, in device time while the overlay plays (its fades, the devil, the stages), the player
	 * tapping what shows, until the condition holds; gives the stages in the order they showed.
	 */
	private java.util.List<Integer> play(BooleanSupplier until) {
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(screen.gameView, "renderer");
		java.util.List<Integer> stages = new java.util.ArrayList<>();
		Object stage = null;
		// Runs at most 20000 rounds; each round either taps what shows or lets a frame pass.
		for (int f = 0; f < 20000 && !until.getAsBoolean(); f++) {
			Object guide = overlay("guideOverlay");
			if (overlay("storyPopup") != null) {
				// A new storyPopup object means a new stage, so its stageIndex is recorded once
				// however many taps the stage takes.
				if (overlay("storyPopup") != stage) {
					stage = overlay("storyPopup");
					stages.add(ReflectionHelpers.getField(screen.hudView.getLoop().getScreen(), "stageIndex"));
				}
				device.tap(400, 390);
			} else if (overlay("message") != null) {
				tapWhenShown("message", "okButton", 400, 331);
			} else if (overlay("itemShop") != null) {
				tapWhenShown("itemShop", "closeButton", 455, 414);
			} else if (guide != null) {
				// After 300 ms, taps 20 px inside the guide's left-top corner.
				device.waitMs(300);
				device.tap(ReflectionHelpers.<Integer>getField(guide, "left") + 20, ReflectionHelpers.<Integer>getField(guide, "top") + 20);
			} else if (!ReflectionHelpers.<Boolean>getField(screen.hudView.getLoop(), "paused")) {
				device.frames(1);
			} else {
				frame(renderer);
			}
		}
		assertTrue(device.state(), until.getAsBoolean());
		return stages;
	}

	@Test
	public void aNewPlayersFirstLevelRunsTheDevilsPartOnceAndEndsInTheWinPopup() {
		newPlayersFirstLevel();
		java.util.List<Integer> stages = play(() -> overlay("winPopup") != null);
		// Stages 0 to 3 each showed once, in order.
		assertEquals(java.util.Arrays.asList(0, 1, 2, 3), stages);
		android.content.SharedPreferences saved = android.preference.PreferenceManager.getDefaultSharedPreferences(screen);
		// Read back from the default preferences, where the race saved them.
		assertEquals(1, saved.getInt("level_progress", 0));
		assertEquals(8193, saved.getInt("profile_activation", 0));
		// nothing of the devil's part comes again
		device.waitMs(3000);
		assertNull(overlay("storyPopup"));
	}

	@Test
	public void aRestartDuringTheDevilsTestGivesThePlayersCarBackAndTheDevilComesAgainAtItsEvent() {
		newPlayersFirstLevel();
		// stage 1 closed: the player drives the devil's car
		play(() -> ReflectionHelpers.<Boolean>getField(screen.gameView, "swapped")
				&& !ReflectionHelpers.<Boolean>getField(screen.gameView, "stepPlaying"));
		// Kept to compare by identity after the restart.
		com.bridero.speed.road.Car devil = screen.gameView.getPlayerCar();
		device.tap(760, 30);
		tapAway("pausePopup", "resetButton", 405, 245);
		toGreenLight();
		// After the restart the player's car is a different object.
		assertTrue(devil != screen.gameView.getPlayerCar());
		// no stage comes with the restart, and the devil comes again at the level's last event
		assertEquals(java.util.Collections.emptyList(), play(() -> screen.gameView.getPlayerCar() == devil));
	}
}
