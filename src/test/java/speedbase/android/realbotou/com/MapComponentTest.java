package speedbase.android.realbotou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.threed.jpct.SimpleVector;

@RunWith(RobolectricTestRunner.class)
public class MapComponentTest {
	private static final String[] MAPS = {"map601", "map602", "map603", "map604", "map605", "map607", "map608",
			"map609", "map610", "map651"};

	private static MapComponent load(String mapName) throws IOException {
		return MapComponent.deserialize(RuntimeEnvironment.getApplication().getAssets().open("map/" + mapName + ".map"));
	}

	@Test
	public void eachShippedMapIsAClosedLapAsLongAsItsSegments() throws IOException {
		for (String mapName : MAPS) {
			MapComponent map = load(mapName);
			RoadInfo road = map.roadInfo;
			float sum = 0;
			for (int i = 0; i < road.wpCount; i++) {
				WayPoint wp = road.get(i);
				sum += wp.length;
				assertEquals(mapName + " distance ends segment " + i, sum, wp.distance, 0.01f);
				SimpleVector end = wp.posAside(wp.length, 0);
				assertEquals(mapName + " segment " + i + " reaches the next waypoint", 0,
						end.distance(road.get((i + 1) % road.wpCount).position), 0.01f);
			}
			assertEquals(mapName, sum, road.fullDistance, 0.01f);
			assertEquals(road.start, road.get(0).posAside(0, 0));
			for (RoadItemData item : map.level.items) {
				assertNotNull(mapName + " item group", map.level.getGroup(item.gid));
			}
		}
	}

	@Test
	public void distancesAndAnglesWrapAroundTheLap() throws IOException {
		RoadInfo road = load("map603").roadInfo;
		WayPoint first = road.get(0), second = road.get(1), last = road.get(road.wpCount - 1);

		// The finish line asks for fullDistance + 8: that is 8 into the first segment.
		assertSame(first, road.getLastWayPoint(road.fullDistance + 8));
		assertEquals(8, road.getForward(road.fullDistance + 8), 0.01f);
		assertSame(last, road.getLastWayPoint(road.fullDistance - 1));
		assertEquals(last.length - 1, road.getForward(road.fullDistance - 1), 0.01f);
		assertSame(last, road.getLastWayPoint(-1));
		// A segment's end belongs to the next one.
		assertSame(second, road.getLastWayPoint(first.distance));
		assertEquals(0, road.getForward(first.distance), 0.01f);

		float pi = (float) Math.PI;
		assertEquals(pi, AngleMath.norm(pi), 1e-6f);
		assertEquals(pi, AngleMath.norm(-pi), 1e-6f);
		assertEquals(-pi / 2, AngleMath.norm(3 * pi / 2), 1e-5f);
		assertEquals(pi / 2, AngleMath.norm(-7 * pi / 2), 1e-5f);
	}
}
