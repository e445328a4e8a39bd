/*
 * Runs whole races under Robolectric. It creates GameScreen, hands its GameView3D renderer a
 * surface by hand, and calls onDrawFrame with the shadow clock moved 17 ms per frame. driveUntil
 * is the single loop every test uses. Outcomes are read from the view's fields, the profile's
 * private gold by reflection, default preferences, and messages queued on GameScreen's private
 * messageHandler.
 */
package com.bridero.speed.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.AssetLoader;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.raldador.race_mm2.app.GameScreen;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Races driven only as a device drives them: the race screen is created, the GL view's renderer gets its
 * surface and then a frame every 17 ms; the player steers to keep to the middle of the road, and a dialog
 * the race waits on is closed as the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	private GameScreen screen;
	private GameView3D view;

	private void startRace(int levelIndex, String gameMode) {
		// the launcher sets the application context and the sounds, and the menu loads the car models before any race
		Utils.setAppContext(RuntimeEnvironment.getApplication());
		SoundManager.getInstance().init(RuntimeEnvironment.getApplication());
		// lastPlayed is set before create so the screen opens levelIndex; game_mode is passed as a
		// string extra, 0 or 1 here.
		PlayerProfile.getInstance().lastPlayed = levelIndex;
		screen = Robolectric.buildActivity(GameScreen.class, new Intent().putExtra("game_mode", gameMode)).create()
				.get();
		AssetLoader.getInstance().load();
		// The GL view is found by walking the decor view tree. Its renderer is given a surface and
		// an 800x480 size by direct calls with null GL arguments, so these paths must not use
		// them.
		view = find(screen.getWindow().getDecorView());
		view.renderer.onSurfaceCreated(null, null);
		view.renderer.onSurfaceChanged(null, 800, 480);
	}

	private static GameView3D find(View v) {
		if (v instanceof GameView3D) {
			return (GameView3D) v;
		}
		// A depth-first search: the loop ends at once for a View that is not a ViewGroup, and null
		// comes back when no GameView3D exists.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GameView3D found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws frames until the condition holds; fails after maxSeconds of frames. */
	private void driveUntil(float maxSeconds, BooleanSupplier condition) {
		// maxSeconds * 1000 / 17 frames, so 60 s gives about 3530 frames. The condition is checked
		// before each frame and once more after the last one.
		for (int frame = 0; frame < maxSeconds * 1000 / 17; frame++) {
			if (condition.getAsBoolean()) {
				return;
			}
			if (view.isBlocked()) {
				view.endBlock();
			}
			Car car = view.playerCar;
			// The steering signal is the lateral offset plus 20 times the roll, and a sum within
			// 0.3 either way gets no input; offset 0.5 with roll -0.02 gives 0.1 and is left
			// alone.
			if (car != null && Math.abs(car.lateralOffset + 20 * car.roll) > 0.3f) {
				// a held steering button (left positive, as the screen reports it) that brings the car back to the middle
				view.updatePlayer(car.lateralOffset + 20 * car.roll > 0 ? -0.01f : 0.01f);
			}
			// The clock moves before each frame, so every onDrawFrame sees 17 ms more time.
			ShadowSystemClock.advanceBy(Duration.ofMillis(17));
			view.renderer.onDrawFrame(null);
		}
		assertTrue("condition not reached in " + maxSeconds + " s", condition.getAsBoolean());
	}

	private void driveToGo() {
		driveUntil(60, view::isRaceRunning);
	}

	/**
	 * Reads the private messageHandler by reflection and looks for a queued message whose what is
	 * 0x1000000 ORed with event. Events 12 and 13 are the ones expected after a win and a loss.
	 */
	private boolean posted(int event) throws Exception {
		Field worker = GameScreen.class.getDeclaredField("messageHandler");
		worker.setAccessible(true);
		return ((Handler) worker.get(screen)).hasMessages(0x1000000 | event);
	}

	private static int gold(PlayerProfile profile) throws Exception {
		Field gold = PlayerProfile.class.getDeclaredField("gold");
		gold.setAccessible(true);
		return gold.getInt(profile);
	}

	/**
	 * A stored version key is taken as the sign that the profile was saved.
	 */
	private boolean saved() {
		return PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).contains("version");
	}

	@Test
	public void lapRaceWithinTheGoalRankPostsAWinAndSavesTheRecord() throws Exception {
		PlayerProfile profile = PlayerProfile.getInstance();
		// levelProgress starts at 1 so that a win on level 1 must move it to 2.
		profile.levelProgress = 1;
		startRace(1, "0");
		int gold = gold(profile);
		driveToGo();
		assertFalse(posted(12));
		// the opponents are the cars the level's AI profile names, in its order
		for (int i = 0; i < view.level.opponents.length; i++) {
			assertSame(LevelManager.getInstance().carProfiles.get(view.level.opponents[i].carId - 1),
					((Car) view.cars.get(i + 1)).config);
		}
		// This state condition is the end point every finishing race waits for.
		driveUntil(400, () -> Utils.highByteAtLeast(view.state, 0x700));
		assertTrue(posted(12));
		assertFalse(posted(13));
		assertEquals(view.level.laps, view.playerCar.lapCount);
		assertTrue(view.result.valid);
		assertTrue(profile.bestTimes[1] > 0);
		assertEquals(view.playerCar.rank, profile.bestRanks[1]);
		assertTrue(gold(profile) > gold);
		assertEquals(2, profile.levelProgress);
		assertTrue(saved());
	}

	@Test
	public void lapRaceOutsideTheGoalRankPostsALossAndSavesNothing() throws Exception {
		// rankGoal is private on the level, so reflection sets it to 0 to force a finish outside
		// the goal. The finally block sets it back to 3 for later tests even if driving fails.
		Field rankGoal = LevelManager.getInstance().getLevel(1, 0).getClass().getDeclaredField("rankGoal");
		rankGoal.setAccessible(true);
		rankGoal.setInt(LevelManager.getInstance().getLevel(1, 0), 0);
		PlayerProfile profile = PlayerProfile.getInstance();
		// The best time and progress are captured first, to show that the loss changes neither.
		float best = profile.bestTimes[1];
		int progress = profile.levelProgress;
		startRace(1, "0");
		try {
			driveUntil(400, () -> Utils.highByteAtLeast(view.state, 0x700));
		} finally {
			rankGoal.setInt(LevelManager.getInstance().getLevel(1, 0), 3);
		}
		assertTrue(posted(13));
		assertFalse(posted(12));
		assertFalse(view.result.valid);
		assertEquals(best, profile.bestTimes[1], 0);
		assertEquals(progress, profile.levelProgress);
		assertFalse(saved());
	}

	@Test
	public void timeTrialRacesAGhostCarThatThePlayerDrivesThrough() {
		startRace(2, "0");
		driveToGo();
		// Index 0 of cars is the player and opponents follow, so index 1 is the ghost.
		Car ghost = (Car) view.cars.get(1);
		assertTrue(ghost instanceof ScriptedCar);
		assertSame(LevelManager.getInstance().carProfiles.get(view.level.opponents[0].carId - 1), ghost.config);
		float start = ghost.absDistance;
		driveUntil(5, () -> view.elapsedMs > 4000);
		assertTrue(ghost.absDistance > start);
		// the ghost just ahead in the player's lane does not halve the player's speed as a car would
		ghost.placeOnRoad(view.playerCar.roadPosition + 1, view.playerCar.lateralOffset);
		float speed = view.playerCar.speed;
		long time = view.elapsedMs;
		driveUntil(1, () -> view.elapsedMs > time + 100);
		assertTrue(view.playerCar.speed > 0.9f * speed);
	}

	@Test
	public void eliminationRemovesTheLastCarEvery20Seconds() {
		startRace(3, "0");
		driveToGo();
		// The player is moved 600 along the road so that it is not the car removed at the
		// 20-second check.
		view.playerCar.placeOnRoad(view.playerCar.roadPosition + 600, 0);
		int cars = view.cars.size();
		// The test waits until just before the check to confirm that nothing is removed early and
		// to find the car ranked last.
		driveUntil(21, () -> view.checkTimer >= 19.9f);
		assertTrue(view.removedCars.isEmpty());
		Car last = null;
		for (Object o : view.cars) {
			if (((Car) o).rank == cars) {
				last = (Car) o;
			}
		}
		assertFalse(last.isPlayer);
		// Within a second that car is gone, the timer restarts below 1, and the race keeps
		// running.
		driveUntil(1, () -> !view.removedCars.isEmpty());
		assertFalse(view.cars.contains(last));
		assertEquals(cars - 1, view.cars.size());
		assertTrue(view.checkTimer < 1);
		assertTrue(view.isRaceRunning());
	}

	@Test
	public void goldRaceEndsOnItsTime() throws Exception {
		startRace(0, "1");
		driveToGo();
		// goal serves both as the driving limit in seconds and as the progress to reach. The race
		// must still be running 0.5 before it and must end within 0.15 of it.
		float goal = view.level.goal;
		driveUntil(goal, () -> view.progress >= goal - 0.5f);
		assertFalse(view.isFinished());
		driveUntil(1, view::isFinished);
		assertEquals(goal, view.progress, 0.15f);
		driveUntil(10, () -> Utils.highByteAtLeast(view.state, 0x700));
		assertTrue(posted(12));
	}

	@Test
	public void missileHitSpinsTheCarItHits() {
		startRace(1, "0");
		driveToGo();
		Car target = (Car) view.cars.get(1);
		target.placeOnRoad(view.playerCar.roadPosition + 15, view.playerCar.lateralOffset);
		// The player's item 2 is used with the target placed 15 ahead in the same lane. The hit
		// shows as effectFlags masked with 65280 equal to 512, and then the target's speed must
		// drop below half.
		view.useItem(2, true);
		driveUntil(1, () -> Utils.maskEquals(target.effectFlags, 512, 65280));
		float speed = target.speed;
		driveUntil(1, () -> target.speed < speed / 2);
	}

	@Test
	public void itemBoxAndCoinArePickedUpByDrivingOverThem() {
		startRace(0, "1");
		driveToGo();
		assertEquals(0, view.coinBonus);
		// A coin must be collected within 30 s of driving before the box check follows.
		driveUntil(30, () -> view.coinBonus > 0);
		// the gold level's first boxes, magnets, lie across the road 490 along the lap
		assertFalse(view.playerCar.magnetActive);
		driveUntil(30, () -> view.playerCar.magnetActive);
		assertEquals(490, view.playerCar.roadPosition, 10);
	}
}
