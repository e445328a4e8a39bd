/*
 * Holds a group's id, length and width, read from a group line and found by LevelData.getGroup.
 */
package speedbase.android.realbotou.com;

/**
 * The kind and size of road items; gid 1 is a boost pad.
 */
public class RoadItemGroupData {
	public int gid;
	public float length;
	public float width;

	RoadItemGroupData(int gid, float length, float width) {
		this.gid = gid;
		this.length = length;
		this.width = width;
	}
}
