/*
 * Plain data for one keyframe; Frame.read fills every field, including the package-private layer.
 */
package app.anim;

/**
 * A layer shown for a number of ticks, with the velocity it sets (when it has one) and the
 * acceleration added each tick.
 */
public final class Keyframe {
	public int duration;
	public boolean hasVelocityX, hasVelocityY;
	public float velocityX, velocityY, accelerationX, accelerationY;
	Layer layer;

	public final Layer getLayer() {
		return layer;
	}
}
