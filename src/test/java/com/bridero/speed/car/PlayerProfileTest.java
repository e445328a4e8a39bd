/*
 * Exercises PlayerProfile's save and load through default SharedPreferences under Robolectric, its
 * checks that keep stored counts in step with their shadows, and its activation flags. Each test
 * resets the private static singleton by reflection, so getInstance builds a fresh profile, and
 * loads it before use.
 */
package com.bridero.speed.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bridero.speed.core.Utils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerProfileTest {
	private PlayerProfile profile;
	private SharedPreferences prefs;

	@Before
	public void freshProfile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.setActivity(activity);
		Utils.setAppContext(activity.getApplicationContext());
		// Clearing instance makes getInstance construct a new profile, so state from another test
		// does not carry over.
		Field instance = PlayerProfile.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		profile = PlayerProfile.getInstance();
		profile.load();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void savedAndLoadedBackKeepsGoldItemsCarsAndLevels() {
		profile.addGold(5000);
		profile.addMissile(2);
		profile.cars[2].available = false;
		profile.cars[2].purchased = true;
		profile.levels[3].unlocked = false;
		profile.levelProgress = 4;
		profile.save();
		// The raw prefs int is compared with Utils.encodeValue(5013), so the encoding and the
		// saved total are checked together.
		assertEquals("gold is stored encoded", Utils.encodeValue(5013), prefs.getInt("profile_gold", 0));

		// These changes are made after save, so load must drop them and restore the saved values.
		profile.addGold(999);
		profile.cars[2].available = true;
		profile.load();
		assertEquals(5000, profile.computeGoldCheck());
		assertEquals(2, profile.computeMissileCheck());
		assertFalse(profile.cars[2].available);
		assertTrue(profile.cars[2].purchased);
		assertFalse(profile.levels[3].unlocked);
		assertEquals(4, profile.levelProgress);
	}

	@Test
	public void aCountOutOfStepWithItsShadowIsNotSavedAndALowCountIsRaised() throws Exception {
		profile.addGold(100);
		profile.save();
		// Writing gold directly, bypassing addGold, puts it out of step with its shadow; the
		// second save must then leave the value stored by the first save.
		Field gold = PlayerProfile.class.getDeclaredField("gold");
		gold.setAccessible(true);
		gold.setInt(profile, 999999);
		profile.save();
		assertEquals(Utils.encodeValue(113), prefs.getInt("profile_gold", 0));

		// A gas count of 5 is written straight into prefs under power_item_gas, and after load
		// computeGasCheck must report 5.
		prefs.edit().putInt("power_item_gas", Utils.encodeValue(5)).commit();
		profile.load();
		assertEquals(5, profile.computeGasCheck());
	}

	@Test
	public void onlyThePaidActivationOpensFullAccess() {
		assertTrue(profile.isBasicActivated());
		assertFalse(PlayerProfile.isFlag4Set());
		assertEquals("4", GameConfig.getPriceLabels()[0]);
		// setIntroStory is called again after each change of activation, and the level 0 boss flag
		// is read after it.
		LevelManager.getInstance().setIntroStory(0);
		assertTrue("the boss demo runs before activation", LevelManager.getInstance().getLevel(0).script.bossEnabled);

		// The value 8193 is asserted to give advanced and premium activation but not full; only
		// claimNewPlayerBonus then makes it full.
		profile.activationFlags = 8193;
		assertTrue(profile.isAdvancedActivated() && profile.isPremiumActivated());
		assertFalse(profile.isFullActivated());
		LevelManager.getInstance().setIntroStory(0);
		assertFalse(LevelManager.getInstance().getLevel(0).script.bossEnabled);

		// The bonus brings gold to 1000000 and holds car 1 as the gift; a second claim must change
		// nothing.
		profile.claimNewPlayerBonus();
		assertTrue(profile.isFullActivated());
		assertEquals(1000000, profile.computeGoldCheck());
		assertFalse("the gift holds car 1", profile.cars[1].available);
		profile.claimNewPlayerBonus();
		assertEquals("a second claim grants nothing", 1000000, profile.computeGoldCheck());
	}
}
