/*
 * State of one particle: each value has a rate beside it, and each particle builds its own pair of
 * motion helpers.
 */
package app.effect;

public final class Particle {
	float life;
	float x;
	float y;
	float size;
	float sizeRate;
	float rotation;
	float rotationRate;
	float alpha;
	float alphaRate;
	/**
	 * Both helpers are built holding a reference back to this particle.
	 */
	PositionVelocity freeMotion = new PositionVelocity(this);
	RadialMotion radialMotion = new RadialMotion(this);
}
