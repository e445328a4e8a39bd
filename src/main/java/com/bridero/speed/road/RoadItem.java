/*
 * Places one copy of the road item model at a distance along the road and a sideways lane offset,
 * spins it over time, and tests whether a point is close enough on the ground plane.
 */
package com.bridero.speed.road;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import speedbase.android.realbotou.com.RoadInfo;
import speedbase.android.realbotou.com.WayPoint;

public final class RoadItem {
	private RoadItemManager manager;
	private SimpleVector position = new SimpleVector();
	private float laneOffset;
	private float distance;
	private float radius;
	private Object3D model;
	
	int type = 0;

	public RoadItem(RoadItemManager manager, Object3D model, int type, float distance, float laneOffset) {
		this.manager = manager;
		this.model = new Object3D(model);
		this.type = type;
		this.distance = distance;
		this.laneOffset = laneOffset;
		radius = 1.0F;
	}
	
	/**
	 * Gets the forward position and last waypoint for this item's distance from the road, then
	 * resets the model's transforms so placement is absolute. Each call adds the model to the
	 * world again.
	 */
	public final void place() {
		RoadInfo info = manager.game.getRoad();
		float trackPos = info.getForward(distance);
		WayPoint lastPoint = info.getLastWayPoint(distance);
	
		position.set(lastPoint.posAside(trackPos, laneOffset));
		model.clearTranslation();
		model.clearRotation();
		
		model.translate(position);
		manager.game.getWorld().addObject(model);
	}
	
	public final void spin(float deltaTime) {
		// The angle is scaled by deltaTime, so the spin rate does not depend on frame rate.
		model.rotateY(4.1887903F * deltaTime);
	}
	
	// Distance is measured on the ground plane only
	public final boolean isNear(SimpleVector playerPos) {
		SimpleVector vector = model.getTransformedCenter();
		float dist = new SimpleVector(vector.x, 0.0F, vector.z)
				.distance(new SimpleVector(playerPos.x, 0.0F, playerPos.z));
		// With radius 1, a horizontal distance under 3 counts as near, and exactly 3 does not.
		boolean candidate = dist < 2.0F + radius;
		return candidate;
	}
}
