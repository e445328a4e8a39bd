package app.effect;

/**
 * A velocity and acceleration pair tied to the Transform passed in.
 */
final class PositionVelocity {
	float velocityX;
	float velocityY;
	float accelerationX;
	float accelerationY;
	final Transform owner;

	PositionVelocity(Transform self) {
		owner = self;
	}
}
