/*
 * Builds the closed lap from waypoints and maps any lap distance, negative or beyond one lap, to
 * its segment and the distance into it. Each WayPoint stores the cumulative distance at its
 * segment's end, so a lookup scans for the first end past the wrapped distance.
 */
package speedbase.android.realbotou.com;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;

/**
 * The closed lap: waypoint i's segment runs to waypoint i+1, and the last one back to the first.
 */
public class RoadInfo {
	public float fullDistance;
	public float roadWidth;
	/** Set by the race from roadWidth. */
	public float roadHalfWidth, roadQuarterWidth;
	public int wpCount;
	public SimpleVector start;
	private final WayPoint[] points;

	RoadInfo(ArrayList<SimpleVector> path, float roadWidth) {
		this.roadWidth = roadWidth;
		wpCount = path.size();
		points = new WayPoint[wpCount];
		for (int i = 0; i < wpCount; i++) {
			// Passing the running total makes each distance cumulative, so fullDistance ends as
			// the whole lap. With no waypoints the loop is skipped and points[0] below throws.
			points[i] = new WayPoint(path.get(i), path.get((i + 1) % wpCount), fullDistance);
			fullDistance = points[i].distance;
		}
		for (int i = 0; i < wpCount; i++) {
			// This is a second pass because the next point must exist before it can be linked.
			points[i].next = points[(i + 1) % wpCount];
		}
		start = new SimpleVector(points[0].position);
	}

	public WayPoint get(int i) {
		return points[i];
	}

	/** The waypoint whose segment holds lap distance d; d is taken modulo fullDistance. */
	public WayPoint getLastWayPoint(float d) {
		return points[indexOf(d)];
	}

	/** How far d (modulo fullDistance) lies past the start of its segment. */
	public float getForward(float d) {
		int i = indexOf(d);
		// With segment ends 10, 25 and 40, d = 47 wraps to 7 in segment 0 and gives 7, while d =
		// 30 falls in segment 2 and gives 30 - 25 = 5.
		return wrap(d) - (i > 0 ? points[i - 1].distance : 0);
	}

	private float wrap(float d) {
		d %= fullDistance;
		return d < 0 ? d + fullDistance : d;
	}

	private int indexOf(float d) {
		d = wrap(d);
		int i = 0;
		// The wpCount - 1 bound caps the index at the last segment, so a wrapped value that rounds
		// up to fullDistance still gets one.
		while (i < wpCount - 1 && points[i].distance <= d) {
			i++;
		}
		return i;
	}
}
