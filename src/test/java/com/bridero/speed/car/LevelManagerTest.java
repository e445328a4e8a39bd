/*
 * Checks that every map file named by LevelManager's levels and extraLevels opens from assets and
 * parses into a RoadInfo.
 */
package com.bridero.speed.car;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.bridero.speed.core.Utils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import speedbase.android.realbotou.com.MapComponent;

@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {

	@Test
	public void everyLevelNamesAMapThatOpens() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The app context is set before LevelManager and Utils.openAsset are first used.
		Utils.setAppContext(activity.getApplicationContext());
		LevelManager manager = LevelManager.getInstance();
		ArrayList all = new ArrayList(manager.levels);
		all.addAll(manager.extraLevels);
		for (Object level : all) {
			String mapFile = ((LevelInfo) level).mapFile;
			// The map file name is the failure message, so a failing map names itself; a file that
			// fails to parse fails by exception instead.
			assertNotNull(mapFile, MapComponent.deserialize(Utils.openAsset(mapFile)).roadInfo);
		}
	}
}
