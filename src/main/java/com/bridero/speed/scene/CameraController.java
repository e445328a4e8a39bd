/*
 * Wraps the world camera: it can be placed, aimed at a stored target, or moved in a straight line
 * between two points over PATH_TIME seconds while keeping the target in view. startPath must come
 * before updatePath, which the caller repeats each frame until it returns false.
 */
package com.bridero.speed.scene;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

/**
 * 世界镜头的控制:定点、注视目标,以及开场时从一点平移到另一点的镜头路径。
 */
public final class CameraController {
	private static final float PATH_TIME = 2.0f;// 每段开场镜头的时长
	private final Camera camera;
	private final SimpleVector target = new SimpleVector();
	private SimpleVector from, to;
	/**
	 * A negative value means no path is running.
	 */
	private float pathTime = -1.0f;

	public CameraController(World world) {
		camera = world.getCamera();
	}

	public Camera getCamera() {
		return camera;
	}

	public void setAnchor(SimpleVector position) {
		camera.setPosition(position);
	}

	public void setTarget(SimpleVector target) {
		// Stored so each path step can keep aiming at it; until this is called it is the zero
		// vector.
		this.target.set(target);
		camera.lookAt(target);
	}

	public void startPath(SimpleVector from, SimpleVector to) {
		// The copies keep the path from changing if the caller later changes its vectors.
		this.from = new SimpleVector(from);
		this.to = new SimpleVector(to);
		pathTime = 0.0f;
		setAnchor(from);
		camera.lookAt(target);
	}

	/** 推进镜头路径,路径走完后返回false */
	public boolean updatePath(float dt) {
		if (pathTime < 0.0f) {
			return false;
		}
		pathTime = Math.min(PATH_TIME, pathTime + dt);
		float k = pathTime / PATH_TIME;
		// Linear blend: going from (0,0,0) to (10,0,0), after 0.5 s k = 0.25 and x = 2.5.
		setAnchor(new SimpleVector(from.x + (to.x - from.x) * k, from.y + (to.y - from.y) * k,
				from.z + (to.z - from.z) * k));
		camera.lookAt(target);
		if (pathTime >= PATH_TIME) {
			pathTime = -1.0f;
			return false;
		}
		return true;
	}
}
