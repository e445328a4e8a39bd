// Stand-in for jPCT-AE's Mesh: the triangle corners of an object (x, y, z per corner), shared by its copies.
package com.threed.jpct;

public class Mesh {
	float[] coords = new float[0];
	int count;

	void add(SimpleVector v) {
		if (count + 3 > coords.length) coords = java.util.Arrays.copyOf(coords, coords.length * 2 + 9);
		coords[count++] = v.x;
		coords[count++] = v.y;
		coords[count++] = v.z;
	}

	/** The mean of the corners, or the origin for an empty mesh. */
	SimpleVector center() {
		SimpleVector c = new SimpleVector();
		for (int i = 0; i < count; i += 3) c.set(c.x + coords[i], c.y + coords[i + 1], c.z + coords[i + 2]);
		if (count > 0) c.scalarMul(3f / count);
		return c;
	}

	public void compress() {
		coords = java.util.Arrays.copyOf(coords, count);
	}
}
