package app.effect;

public final class Transform {
	float m00;
	float m01;
	float m02;
	float m10;
	float m11;
	float m12;
	float m20;
	float m21;
	float m22;
	/**
	 * Both helpers are built holding a reference back to this transform.
	 */
	PositionVelocity follower = new PositionVelocity(this);
	ColorVelocity itemManager = new ColorVelocity(this);
}
