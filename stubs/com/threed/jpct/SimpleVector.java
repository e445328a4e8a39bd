// Stand-in for jPCT-AE's SimpleVector: a plain 3-float vector with the arithmetic the game calls.
package com.threed.jpct;

public class SimpleVector {
	public static final SimpleVector ORIGIN = new SimpleVector();

	public float x, y, z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		set(x, y, z);
	}

	public SimpleVector(SimpleVector v) {
		set(v);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector v) {
		set(v.x, v.y, v.z);
	}

	public SimpleVector calcAdd(SimpleVector v) {
		return new SimpleVector(x + v.x, y + v.y, z + v.z);
	}

	public float distance(SimpleVector v) {
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** A new unit vector; the zero vector stays zero. */
	public SimpleVector normalize() {
		float len = distance(ORIGIN);
		return len == 0 ? new SimpleVector() : new SimpleVector(x / len, y / len, z / len);
	}

	public void scalarMul(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SimpleVector)) return false;
		SimpleVector v = (SimpleVector) o;
		return x == v.x && y == v.y && z == v.z;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(x) * 961 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
	}
}
