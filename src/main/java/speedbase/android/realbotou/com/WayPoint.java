/*
 * Holds one segment's geometry, computed once from its two ends: heading, slope with its sine and
 * cosine, 3D length, and cumulative lap distance. posAside turns a distance along the segment and
 * a lateral offset into a world point. getLengthByOffset uses next, which RoadInfo links after
 * building all points, to measure a lane parallel to the centre line.
 */
package speedbase.android.realbotou.com;

import com.threed.jpct.SimpleVector;

/**
 * One road segment: it starts at this point and runs straight to the next waypoint of the lap.
 */
public class WayPoint {
	public final SimpleVector position;
	/** Heading in the x/z plane: the segment runs along (cos angleH, sin angleH). */
	public float angleH;
	/** Slope; positive climbs (toward -y, since y points down). */
	public float angleV;
	public float sinV, cosV;
	public float length;
	/** The lap distance at the end of this segment. */
	public float distance;
	WayPoint next;

	WayPoint(SimpleVector position, SimpleVector to, float distanceBefore) {
		this.position = position;
		float dx = to.x - position.x, dy = to.y - position.y, dz = to.z - position.z;
		float flat = (float) Math.sqrt(dx * dx + dz * dz);
		angleH = (float) Math.atan2(dz, dx);
		// Using -dy makes a rise toward -y positive; a segment that drops 3 in y over 4 flat units
		// gets atan2(3, 4), about 0.64 rad.
		angleV = (float) Math.atan2(-dy, flat);
		sinV = (float) Math.sin(angleV);
		cosV = (float) Math.cos(angleV);
		// This is the straight 3D distance between the ends, since flat already combines dx and
		// dz.
		length = (float) Math.sqrt(flat * flat + dy * dy);
		distance = distanceBefore + length;
	}

	/**
	 * A new point: along the segment by {@code along}, then {@code side} across it on the level,
	 * toward (sin angleH, 0, -cos angleH).
	 */
	public SimpleVector posAside(float along, float side) {
		float cosH = (float) Math.cos(angleH), sinH = (float) Math.sin(angleH);
		return new SimpleVector(position.x + along * cosV * cosH + side * sinH, position.y - along * sinV,
				position.z + along * cosV * sinH - side * cosH);
	}

	/** The segment's length along the line {@code side} across the road, kept within the half width. */
	public float getLengthByOffset(float side, float halfWidth) {
		// Clamps the offset: side 5 with halfWidth 3 measures along offset 3.
		side = Math.max(-halfWidth, Math.min(halfWidth, side));
		// Needs next to be set; on a WayPoint that RoadInfo has not linked it throws
		// NullPointerException.
		return posAside(0, side).distance(next.posAside(0, side));
	}
}
