package app.effect;

/**
 * A velocity and acceleration pair tied to the Particle passed in.
 */
final class PositionVelocity {
	float velocityX;
	float velocityY;
	float accelerationX;
	float accelerationY;
	final Particle owner;

	PositionVelocity(Particle self) {
		owner = self;
	}
}
