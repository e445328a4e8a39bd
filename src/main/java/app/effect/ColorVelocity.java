package app.effect;

/**
 * A velocity and acceleration pair tied to the Transform passed in.
 */
final class ColorVelocity {
	float velocityX;
	float velocityY;
	float accelerationX;
	float accelerationY;
	final Transform owner;

	ColorVelocity(Transform self) {
		owner = self;
	}
}
