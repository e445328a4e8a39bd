/*
 * Checks each main-menu job by launching through the Device, tapping given positions and reading
 * where the program went. A move to another screen shows as CleanupScreen carrying next_screen and
 * next_screen_param extras. A popup shows as a MainMenuView field read by reflection, and settings
 * show in profile fields and the default SharedPreferences. The PlayerProfile singleton outlives
 * each launch, so plainProfile resets the fields these tests rely on, and a field set after launch
 * is seen by the next tap. Billing answers unpaid unless Billing.setNextResult(2) comes first.
 */
package com.raldador.race_mm2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.AssetLoader;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.xui.achieve.IntroPanel;
import com.bridero.speed.xui.achieve.MainMenuView;
import com.threed.jpct.SimpleVector;

import sdk.billing.Billing;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main menu's jobs, each reached by taps as the device drives the program. Taps land just inside
 * each button's top-left corner (the positions MainMenuView and its popups give).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuScreenTest {
	/**
	 * Computed once per class load, as yyyyMMdd digits in the long form of systemDate and the
	 * system_date preference.
	 */
	private static final long TODAY = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));

	private Device device;
	/**
	 * The same instance the program reads, which is why careerIsLockedUntilTheFirstLevelIsWon can
	 * raise levelProgress between two taps.
	 */
	private final PlayerProfile profile = PlayerProfile.getInstance();

	private void openMenu() {
		plainProfile();
		launch();
	}

	/** Locked modes, no tickets, basic activation, the story unseen, music on, seen today. */
	private void plainProfile() {
		profile.levelProgress = 0;
		profile.openingStory = false;
		profile.activationFlags = 4096;
		profile.goldgameTickets = 0;
		profile.musicOn = true;
		// Today's date keeps the login award popup shut; dailyLoginAwardIsGivenOnceADay sets it to
		// 0 to make the popup appear.
		profile.systemDate = TODAY;
		profile.guideGoldMode = 0;
		profile.guideLoginAward = 0;
		profile.guideGlobalRank = 0;
	}

	/** A later visit to the menu (the first one loaded the sounds). */
	private void launch() {
		// Marks a later visit, so the menu skips the logos and loading that only the launcher test
		// runs.
		MainMenuScreen.sessionStarted = true;
		// The sounds a first visit would load are initialised here, since the menu now skips that
		// step.
		SoundManager.getInstance().init(RuntimeEnvironment.getApplication());
		device = new Device().launch();
		device.waitMs(300);
	}

	private MainMenuView menu() {
		// The menu view is whichever screen the MainMenuScreen loop is running.
		return (MainMenuView) ((MainMenuScreen) device.current()).gameView.getLoop().getScreen();
	}

	private Object menuPart(String field) {
		return ReflectionHelpers.getField(menu(), field);
	}

	/** The menu left for CleanupScreen, which is to start nextScreen with param. */
	private void assertLeftFor(String nextScreen, String param) {
		Activity a = device.current();
		assertTrue("now " + a, a instanceof CleanupScreen);
		assertEquals(nextScreen, a.getIntent().getStringExtra("next_screen"));
		// A null param means the extra was never put on the intent.
		assertEquals(param, a.getIntent().getStringExtra("next_screen_param"));
	}

	/** Taps a popup's button once the popup has come in. */
	private void tapPopup(int x, int y) {
		device.waitMs(600);
		device.tap(x, y);
	}

	@After
	public void closeDevice() {
		// Null when a test failed before launching.
		if (device != null) {
			device.close();
		}
	}

	@Test
	public void startsFromTheLauncherWithTheSavedProfileLogosAndLoadingThenTheEnterAnimation() {
		// A first visit with level_progress 3 saved, so the assertion proves the menu read the
		// saved profile before anything overwrote it.
		MainMenuScreen.sessionStarted = false;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("level_progress", 3).putLong("system_date", TODAY).commit();
		device = new Device().launch();
		assertTrue(device.current() instanceof MainMenuScreen);
		assertEquals("the profile is read before anything saves it", 3, profile.levelProgress);

		// Ten seconds of device time covers logos and loading; afterwards getCar(6), the seventh
		// model, exists and loadingScene is cleared.
		device.waitMs(10000);
		assertNotNull("the 7 car models are loaded", AssetLoader.getInstance().getCar(6));
		assertNull("loading is over", menuPart("loadingScene"));
		device.tap(730, 410);
		device.waitMs(1500);
		device.tap(585, 179);
		assertLeftFor("IntroScreen", null);
	}

	@Test
	public void storyModeGoesToCarSelectOnceTheStoryIsSeen() {
		openMenu();
		profile.openingStory = true;
		device.tap(585, 179);
		assertLeftFor("SelectCarScreen", "show");
	}

	@Test
	public void goldGameWithATicketAsksThenStartsModeOne() {
		openMenu();
		// With a ticket, story mode's neighbour asks for confirmation first; confirming at
		// (410,341) leaves for GameScreen with mode "1".
		profile.activationFlags = 8192;
		profile.goldgameTickets = 1;
		device.tap(585, 254);
		assertTrue(device.current() instanceof MainMenuScreen);
		tapPopup(410, 341);
		assertLeftFor("GameScreen", "1");
	}

	@Test
	public void careerIsLockedUntilTheFirstLevelIsWon() {
		openMenu();
		// At progress 0 the tap only shows a toast and stays; at progress 1 the same tap opens
		// AchievementScreen.
		device.tap(585, 329);
		String shown = device.state();
		assertTrue(shown, shown.contains("toast: 第1关后开启"));
		assertTrue(device.current() instanceof MainMenuScreen);

		profile.levelProgress = 1;
		device.tap(585, 329);
		assertLeftFor("AchievementScreen", null);
	}

	@Test
	public void globalRankOpensAfterTheFirstLevel() {
		openMenu();
		profile.levelProgress = 1;
		device.tap(585, 404);
		assertLeftFor("GlobalRank", null);
	}

	@Test
	public void settingsTurnMusicAndSoundOffAndOnAndSaveThem() {
		openMenu();
		device.tap(24, 89);
		// One toggle turns both music and sound off and saves music as false; the next turns both
		// on and saves sound as true. The opposite defaults make a missing key fail the test.
		tapPopup(24, 221);
		assertFalse(profile.musicOn || profile.soundOn);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(device.current()).getBoolean("music", true));
		device.tap(24, 221);
		assertTrue(profile.musicOn && profile.soundOn);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(device.current()).getBoolean("sound", false));
	}

	@Test
	public void storyButtonReplaysTheIntro() {
		plainProfile();
		profile.openingStory = true;
		launch();
		device.tap(24, 89);
		tapPopup(90, 221);
		assertLeftFor("IntroScreen", null);
	}

	@Test
	public void helpAndAboutOpenAndClose() {
		openMenu();
		device.tap(24, 89);
		tapPopup(24, 159);
		assertNotNull(menuPart("helpPopup"));
		tapPopup(410, 400);
		assertNull(menuPart("helpPopup"));
		device.tap(90, 159);
		assertNotNull(menuPart("aboutPopup"));
	}

	@Test
	public void exitAsksFirstThenLeaves() {
		openMenu();
		device.tap(24, 20);
		assertTrue(device.state().contains("确定要离开游戏么~？"));
		// Cancel keeps the menu, the back key asks the same question, and only OK leaves, after
		// which there is no current activity.
		device.dialog(false);
		assertTrue(device.current() instanceof MainMenuScreen);
		device.back();
		assertTrue(device.state().contains("确定要离开游戏么~？"));
		device.dialog(true);
		assertNull("the game is left", device.current());
	}

	@Test
	public void dailyLoginAwardIsGivenOnceADay() {
		plainProfile();
		profile.dailyRewards = 0;
		// A zero date makes today a new day, so the login award popup opens.
		profile.systemDate = 0;
		launch();
		assertNotNull(menuPart("loginAwardPopup"));
		tapPopup(410, 423);
		assertEquals(1, profile.dailyRewards);
		assertEquals(TODAY, profile.systemDate);
		assertEquals(TODAY, PreferenceManager.getDefaultSharedPreferences(device.current()).getLong("system_date", 0));

		// A second launch on the same day finds TODAY saved and shows no popup.
		device.close();
		launch();
		assertNull("not twice a day", menuPart("loginAwardPopup"));
	}

	@Test
	public void activationOfferGoesToTheBillingWhichAnswersUnpaidAndCancelClosesIt() {
		openMenu();
		profile.activationFlags = 8192;
		device.tap(585, 254);
		tapPopup(410, 341);
		assertNotNull(menuPart("activatePopup"));
		// Two pay taps while billing answers unpaid leave the flags at 8192.
		tapPopup(410, 399);
		tapPopup(410, 399);
		assertEquals("unpaid: not activated", 8192, profile.activationFlags);
		// Cancel changes the flags to 0x2003, and the next tap closes the offer.
		tapPopup(159, 92);
		assertEquals(0x2003, profile.activationFlags);
		tapPopup(410, 341);
		assertNull(menuPart("activatePopup"));
	}

	@Test
	public void ticketShopGoesToTheBillingWhichAnswersUnpaidAndCancelClosesIt() {
		openMenu();
		// With these flags the gold game button's second choice, (513,341), opens the ticket shop.
		profile.activationFlags = 12288;
		device.tap(585, 254);
		tapPopup(513, 341);
		assertNotNull(menuPart("ticketShop"));
		tapPopup(530, 400);
		assertEquals("unpaid: no tickets", 0, profile.goldgameTickets);
		tapPopup(290, 400);
		assertNull(menuPart("ticketShop"));
	}

	/** The intro's 3D scene is built from the car models the first menu visit loads. */
	private void carsLoaded() {
		try {
			// getCar(5) throws IndexOutOfBoundsException until models are loaded; launch() skips
			// the loading, so load() fills them.
			AssetLoader.getInstance().getCar(5);
		} catch (IndexOutOfBoundsException e) {
			AssetLoader.getInstance().load();
		}
	}

	@Test
	public void firstStoryPlaysThePrologueOverTheIntroSceneThenGoesToCarSelect() {
		openMenu();
		carsLoaded();
		device.tap(585, 179);
		device.waitMs(1500);
		IntroScreen intro = (IntroScreen) device.current();
		assertTrue(intro.ui.getLoop().getScreen() instanceof IntroPanel);
		float start = intro.cinema.cars[5].getTranslation(new SimpleVector()).z;
		// Taps at most 80 times through the prologue lines, until car 5 has moved along z.
		for (int i = 0; i < 80 && intro.cinema.cars[5].getTranslation(new SimpleVector()).z == start; i++) {
			device.tap(400, 390);
		}
		assertTrue("cue 1616 drives car 5 forward", intro.cinema.cars[5].getTranslation(new SimpleVector()).z < start);

		// Leaving the story marks it seen in the profile and in the opening_story preference, then
		// goes to car select.
		device.tap(40, 30);
		assertLeftFor("SelectCarScreen", "show");
		assertTrue(profile.openingStory);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(device.current()).getBoolean("opening_story", false));
	}

	@Test
	public void storySeenAgainReturnsToTheMenu() {
		plainProfile();
		profile.openingStory = true;
		launch();
		carsLoaded();
		device.tap(24, 89);
		tapPopup(90, 221);
		device.waitMs(1500);
		assertTrue(device.current() instanceof IntroScreen);
		tapPopup(40, 30);
		assertLeftFor("MainMenuScreen", null);
	}

	@Test
	public void paidTicketsLeadIntoTheGoldGame() {
		openMenu();
		profile.activationFlags = 12288;
		device.tap(585, 254);
		tapPopup(513, 341);
		// A paid answer makes the shop give 3 tickets and close; (410,445) then starts GameScreen
		// mode "1".
		Billing.setNextResult(2);
		tapPopup(530, 400);
		assertEquals(3, profile.goldgameTickets);
		assertNull("the shop closes", menuPart("ticketShop"));
		tapPopup(410, 445);
		assertLeftFor("GameScreen", "1");
	}
}
