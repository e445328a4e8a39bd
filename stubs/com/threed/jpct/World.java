// Stand-in for jPCT-AE's World: holds its objects and its camera; rendering draws nothing.
package com.threed.jpct;

import java.util.ArrayList;

public class World {
	private final ArrayList<Object3D> objects = new ArrayList<>();
	private final Camera camera = new Camera();

	public int addObject(Object3D obj) {
		objects.add(obj);
		return objects.size() - 1;
	}

	public void removeAll() {
		objects.clear();
	}

	public void compileAllObjects() {
	}

	public Camera getCamera() {
		return camera;
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}
}
