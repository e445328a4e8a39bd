/*
 * Holds one road item read from an item line; gid ties it to a RoadItemGroupData.
 */
package speedbase.android.realbotou.com;

/**
 * An item on the road: its lap distance and its offset across the road (posAside's side).
 */
public class RoadItemData {
	public int gid;
	public float distance;
	public float offset;

	RoadItemData(int gid, float distance, float offset) {
		this.gid = gid;
		this.distance = distance;
		this.offset = offset;
	}
}
