/*
 * Tracks a spin whose angular speed falls linearly from the start value to zero over SPIN_TIME
 * seconds. Callers start it, call update each frame until it returns false, and read the total
 * angle.
 */
package com.bridero.speed.effect;

/**
 * 被击中后的车身打转:以给定角速度开始,在SPIN_TIME秒内匀减速到停。
 */
public final class SpinOutMotion {
	private static final float SPIN_TIME = 1.5f;
	private float spinSpeed;
	/**
	 * A negative value means idle; both update and isActive test this sign.
	 */
	private float time = -1.0f;
	private float angle;

	public void start(float spinRadPerSec) {
		spinSpeed = spinRadPerSec;
		time = 0.0f;
		angle = 0.0f;
	}

	/** 推进打转,结束时返回false */
	public boolean update(float dt) {
		if (time < 0.0f) {
			return false;
		}
		time = Math.min(SPIN_TIME, time + dt);
		// This is the integral of the falling speed: at 4 rad/s the angle at t = 1.5 is 4 × 1.5 ×
		// 0.5 = 3 rad, and that value is kept after the spin ends.
		angle = spinSpeed * time * (1.0f - time / (2.0f * SPIN_TIME));
		if (time >= SPIN_TIME) {
			time = -1.0f;
			return false;
		}
		return true;
	}

	public boolean isActive() {
		return time >= 0.0f;
	}

	public float getAngle() {
		return angle;
	}
}
