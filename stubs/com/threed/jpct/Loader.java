// Stand-in for jPCT-AE's Loader: reads a Wavefront OBJ into one Object3D per "o"/"g" group, named after the group.
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Loader {
	/** Faces are split into triangle fans; the material stream is not read. */
	public static Object3D[] loadOBJ(InputStream objStream, InputStream mtlStream, float scale) {
		ArrayList<SimpleVector> vertices = new ArrayList<>();
		ArrayList<Object3D> objects = new ArrayList<>();
		Object3D current = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(objStream, "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] t = line.trim().split("\\s+");
				if (t[0].equals("v")) {
					vertices.add(new SimpleVector(Float.parseFloat(t[1]) * scale, Float.parseFloat(t[2]) * scale,
							Float.parseFloat(t[3]) * scale));
				} else if (t[0].equals("o") || t[0].equals("g")) {
					current = new Object3D(0);
					current.name = t.length > 1 ? t[1] : "";
					objects.add(current);
				} else if (t[0].equals("f")) {
					if (current == null) {
						current = new Object3D(0);
						objects.add(current);
					}
					for (int i = 3; i < t.length; i++)
						current.addTriangle(corner(vertices, t[1]), 0, 0, corner(vertices, t[i - 1]), 0, 0,
								corner(vertices, t[i]), 0, 0);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return objects.toArray(new Object3D[0]);
	}

	/** "v", "v/vt" or "v/vt/vn": the 1-based vertex index comes first. */
	private static SimpleVector corner(ArrayList<SimpleVector> vertices, String ref) {
		return vertices.get(Integer.parseInt(ref.split("/")[0]) - 1);
	}
}
