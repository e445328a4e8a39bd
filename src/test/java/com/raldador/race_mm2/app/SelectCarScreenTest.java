/*
 * Runs the car select from a real start for every test. carSelect writes a saved game to the
 * default SharedPreferences, drops the PlayerProfile singleton so the program reads that save
 * afresh, launches the Device as a first visit, and taps through the login award and menu into
 * SelectCarScreen. CarScreen is the screen its uiView loop runs. Popups ignore taps until their
 * entrance ends, so taps go through tapUntil and waits through until, both asserting at the end.
 * Billing answers unpaid unless setNextResult(2) comes first; the tests wait for select.pendingCar
 * to take a given value as the sign a billing request was made.
 */
package com.raldador.race_mm2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.achieve.CarScreen;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import sdk.billing.Billing;

/** The car select as a device drives it, from the main menu on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectCarScreenTest {
	/**
	 * NEW_PLAYER also selects level_progress 0 in carSelect; any other value saves 1.
	 */
	private static final int NEW_PLAYER = 4096, LEVEL_1_CLEARED = 8193;
	private Device device;

	@After
	public void close() {
		device.close();
	}

	/**
	 * Starts with a saved game (story seen, music off: the device's looping medium doubles its
	 * events each second) and taps through the menu to the car select.
	 */
	private SelectCarScreen carSelect(int activation, int gold) {
		// profile_gold is saved through Utils.encodeValue, the encoded form the profile reads
		// back.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("opening_story", true).putBoolean("music", false)
				.putInt("level_progress", activation == NEW_PLAYER ? 0 : 1).putInt("profile_activation", activation)
				.putInt("profile_gold", Utils.encodeValue(gold)).commit();
		// a new process: a new profile, which the menu reads from the saved game
		ReflectionHelpers.setStaticField(PlayerProfile.class, "instance", null);
		// A first visit runs the logos and loading, which toCarSelect's 9 s wait covers.
		MainMenuScreen.sessionStarted = false;
		device = new Device().launch();
		toCarSelect();
		return (SelectCarScreen) device.current();
	}

	/** From the menu: the day's login award, then play and story mode. */
	private void toCarSelect() {
		device.waitMs(9000);
		// No system_date is saved, so the login award popup opens and is closed by these two taps.
		device.tap(470, 438);
		device.waitMs(1500);
		device.tap(455, 459);
		device.waitMs(1000);
		device.tap(710, 390);
		device.waitMs(1500);
		// The loop must exist as well, because screen() dereferences it.
		tapUntil(675, 200, () -> device.current() instanceof SelectCarScreen
				&& ((SelectCarScreen) device.current()).uiView.getLoop() != null);
		device.waitMs(500);
	}

	private CarScreen screen() {
		return (CarScreen) ((SelectCarScreen) device.current()).uiView.getLoop().getScreen();
	}

	private int coins() {
		return PlayerProfile.getInstance().computeGoldCheck();
	}

	/** Lets device time pass until the condition holds, for at most ms. */
	private void until(BooleanSupplier condition, long ms) {
		// Advances one frame, Device.FRAME_MS, at a time, so at most ms / FRAME_MS frames run
		// before the assertion.
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += Device.FRAME_MS) {
			device.frames(1);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Taps until the condition holds (a popup's buttons show after its entrance), at most 10 times. */
	private void tapUntil(int x, int y, BooleanSupplier condition) {
		// At most 10 taps 300 ms apart, about 3 s of device time.
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			device.tap(x, y);
			device.waitMs(300);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void pickCar(int i) {
		// Car thumbnails are 110 px wide from x = 8, and the tap lands at a thumbnail's centre;
		// car 3 gives 8 + 330 + 55 = 393.
		tapUntil(8 + 110 * i + 55, 80, () -> screen().getCarIndex() == i);
	}

	/** After level 1 the car select offers activation; the test's own payment answers paid. */
	private void activate() {
		// Waits up to 10 s for the offer, sets a paid answer, and pays until full activation, then
		// closes the award popup.
		until(() -> screen().isActivateShown(), 10000);
		Billing.setNextResult(2);
		tapUntil(480, 414, () -> PlayerProfile.getInstance().isFullActivated());
		tapUntil(455, 459, () -> ReflectionHelpers.getField(screen(), "awardPopup") == null);
	}

	/** The purchase/upgrade button, until the popup it opens is shown. */
	private void tapBuyOrUpgrade(String popup) {
		tapUntil(106, 440, () -> ReflectionHelpers.getField(screen(), popup) != null);
	}

	@Test
	public void browsesTheCarsAndKeepsPurchasesBehindActivation() {
		SelectCarScreen select = carSelect(NEW_PLAYER, 0);
		// The right arrow reaches car 1, a thumbnail picks car 3 and sets carView's wantedCar, and
		// the left arrow steps back to car 2.
		tapUntil(760, 300, () -> screen().getCarIndex() == 1);
		pickCar(3);
		assertEquals(3, (int) ReflectionHelpers.getField(select.carView, "wantedCar"));
		tapUntil(40, 300, () -> screen().getCarIndex() == 2);
		// A new player's buy tap only shows the message, so car 2 keeps available true, the flag
		// that a purchase clears.
		tapUntil(106, 440, () -> device.shown().stream().anyMatch(s -> s.contains("第2关开启")));
		assertTrue(PlayerProfile.getInstance().cars[2].available);
	}

	@Test
	public void theLastCarsUnlockPromptShowsItAndTheWayBack() {
		android.content.SharedPreferences.Editor saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// With cars 0 to 5 saved as "false,false", tapping (400,331) reaches car 6.
		for (int i = 0; i < 6; i++) {
			saved.putString(String.format("car%02d", i), "false,false");
		}
		saved.commit();
		carSelect(NEW_PLAYER, 0);
		tapUntil(400, 331, () -> screen().getCarIndex() == 6);
		// the car comes as a gift, whose popup is closed first
		tapUntil(455, 459, () -> ReflectionHelpers.getField(screen(), "awardPopup") == null);
		tapUntil(40, 300, () -> screen().getCarIndex() == 5);
	}

	@Test
	public void previewTurnsTheCarByDragAndEndsOnATap() {
		SelectCarScreen select = carSelect(NEW_PLAYER, 0);
		// A tap on the car enables touch; a 400 px drag over 300 ms turns the angle by more than
		// 3, and another tap turns touch off.
		tapUntil(400, 300, () -> ReflectionHelpers.<Boolean>getField(select.carView, "touchEnabled"));
		float angle = ReflectionHelpers.getField(select.carView, "angle");
		device.drag(200, 300, 600, 300, 300);
		float turned = ReflectionHelpers.<Float>getField(select.carView, "angle") - angle;
		assertTrue("turned " + turned, turned > 3);
		tapUntil(400, 300, () -> !ReflectionHelpers.<Boolean>getField(select.carView, "touchEnabled"));
	}

	@Test
	public void nextSavesTheChosenCarAndOpensTheLevelSelect() {
		SelectCarScreen select = carSelect(NEW_PLAYER, 0);
		pickCar(1);
		// Waits for the activity to change, then for SelectLevelScreen, and checks the profile
		// kept car 1.
		tapUntil(687, 440, () -> device.current() != select);
		until(() -> device.current() instanceof SelectLevelScreen, 3000);
		assertEquals(1, PlayerProfile.getInstance().carIndex);
	}

	@Test
	public void backButtonAndBackKeyReturnToTheMenu() {
		SelectCarScreen select = carSelect(NEW_PLAYER, 0);
		tapUntil(30, 25, () -> device.current() != select);
		until(() -> device.current() instanceof MainMenuScreen, 3000);
		toCarSelect();
		device.back();
		until(() -> device.current() instanceof MainMenuScreen, 3000);
	}

	@Test
	public void tooLittleGoldOffersTheGoldPackThatCoversIt() {
		// 13 gold is too little for car 2, so buying asks for a gold pack (pendingCar 7); with an
		// unpaid answer the car is unbought and gold unchanged.
		SelectCarScreen select = carSelect(LEVEL_1_CLEARED, 13);
		activate();
		pickCar(2);
		int before = coins();
		tapBuyOrUpgrade("messagePanel");
		tapUntil(558, 355, () -> select.pendingCar == 7);
		assertTrue(PlayerProfile.getInstance().cars[2].available);
		assertEquals(before, coins());
	}

	@Test
	public void goldEqualToThePriceBuysTheCar() {
		carSelect(LEVEL_1_CLEARED, 4000013);
		activate();
		pickCar(2);
		// At this point the coins equal the price exactly, and buying takes them to 0 and clears
		// available.
		assertEquals(screen().getPrice(), coins());
		tapBuyOrUpgrade("messagePanel");
		tapUntil(558, 355, () -> !PlayerProfile.getInstance().cars[2].available);
		assertEquals(0, coins());
	}

	@Test
	public void upgradeIsBoughtThroughBilling() {
		SelectCarScreen select = carSelect(LEVEL_1_CLEARED, 13);
		activate();
		tapBuyOrUpgrade("upgradePanel");
		// The first tap requests billing for pendingCar 8 and, unpaid, leaves car 0 unpurchased; a
		// paid answer then buys it.
		tapUntil(575, 414, () -> select.pendingCar == 8);
		assertFalse(PlayerProfile.getInstance().cars[0].purchased);
		Billing.setNextResult(2);
		tapUntil(575, 414, () -> PlayerProfile.getInstance().cars[0].purchased);
	}

	@Test
	public void carAndGoldPacksGoThroughBilling() {
		SelectCarScreen select = carSelect(LEVEL_1_CLEARED, 13);
		activate();
		pickCar(6);
		tapBuyOrUpgrade("parcelPopup");
		// Car 6's pack request (pendingCar 14) goes unpaid, so the car stays available, and
		// (335,414) closes its popup.
		tapUntil(575, 414, () -> select.pendingCar == 14);
		assertTrue(PlayerProfile.getInstance().cars[6].available);
		tapUntil(335, 414, () -> ReflectionHelpers.getField(screen(), "parcelPopup") == null);

		int before = coins();
		tapUntil(650, 30, () -> ReflectionHelpers.getField(screen(), "shopPanel") != null);
		// The shop's gold pack asks billing for pendingCar 4; unpaid leaves gold as it was, and
		// paid adds 2 × 500000.
		tapUntil(664, 288, () -> select.pendingCar == 4);
		assertEquals(before, coins());
		Billing.setNextResult(2);
		tapUntil(664, 288, () -> coins() == before + 2 * 500000);
	}
}
