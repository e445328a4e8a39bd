/*
 * Plain per-particle data; the owner reference is fixed at construction.
 */
package app.effect;

/**
 * A radial-mode particle's angle and radius, each with its rate of change, tied to the Particle
 * passed in.
 */
final class RadialMotion {
	float angle;
	float angleRate;
	float radius;
	float radiusRate;
	final Particle owner;

	RadialMotion(Particle self) {
		owner = self;
	}
}
