/*
 * Holds a map's parsed road items and their size groups. MapComponent fills both lists, and
 * getGroup looks a group up by id.
 */
package speedbase.android.realbotou.com;

import java.util.ArrayList;

/**
 * The road items of a map and the groups that size them.
 */
public class LevelData {
	public ArrayList<RoadItemData> items = new ArrayList<>();
	final ArrayList<RoadItemGroupData> groups = new ArrayList<>();

	/** Null when the map has no such group. */
	public RoadItemGroupData getGroup(int gid) {
		// This is a linear scan; if ids repeat, the first matching group wins.
		for (RoadItemGroupData group : groups) {
			if (group.gid == gid) {
				return group;
			}
		}
		return null;
	}
}
