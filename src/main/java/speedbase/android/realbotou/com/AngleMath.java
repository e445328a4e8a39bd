/*
 * Wraps angles in radians into a single turn around zero.
 */
package speedbase.android.realbotou.com;

/**
 * Angle helpers.
 */
public class AngleMath {
	private static final float PI = (float) Math.PI;

	/** The same angle in (-π, π]. */
	public static float norm(float angle) {
		// Java's % keeps the sign of the dividend, so after it one correction is enough; 7 becomes
		// about 0.717.
		angle %= 2 * PI;
		if (angle > PI) {
			angle -= 2 * PI;
		} else if (angle <= -PI) {
			angle += 2 * PI;
		}
		return angle;
	}
}
