/*
 * Drives one collectable's 3D model along the road, with place posing it in the world. After
 * activate, each update pulls it toward the car, and isNear tests contact by distance to the car's
 * centre. setup can reinitialize the instance with a new lane, level and variant.
 */
package com.bridero.speed.road;

import com.bridero.speed.core.Utils;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

public final class Follower {
	private static final float[] scaleTable = {1.0F, 2.0F, 3.0F};
	static final float[] offsetTable = {0.0F, -0.5F, -1.0F};
	private static final int[] scoreTable = {100, 1000, 10000};
	private static final int[] pointTable = {10, 100, 1000};
	private static final float[] radiusTable = {3.0F, 3.0F, 3.5F};
	private CoinManager owner;
	private float radius;
	private final float minBlend = 0.2F;
	private final float maxBlend = 0.8F;
	private final float blendStep = 0.15F;
	private float blend = minBlend;
	boolean active = false;
	
	Object3D model;
	
	float scale;
	float points;
	float laneX;
	private float laneZ;
	private float hoverHeight;
	private float bobRange;
	private float baseYOffset;
	
	SimpleVector tmpVector = new SimpleVector();

	Follower(CoinManager owner, Object3D model, float laneX, float laneZ, int level, int variant) {
		this.owner = owner;
		// Copies the given model so that each follower can be moved and scaled on its own.
		this.model = new Object3D(model);
		setup(laneX, laneZ, level, variant);
	}
	
	/**
	 * level indexes the three-entry tables, so it must be 0 to 2. For level 1, scale is 2,
	 * hoverHeight 12, bobRange 2 and radius 3. Variant 0 takes points from pointTable (100) and
	 * any other variant from scoreTable (1000).
	 */
	final void setup(float laneX, float laneZ, int level, int variant) {
		this.laneX = laneX;
		this.laneZ = laneZ;
		baseYOffset = offsetTable[level];
		scale = scaleTable[level];
		hoverHeight = 6.0F * scale;
		bobRange = 1.0F * scale;
		points = variant == 0 ? pointTable[level] : scoreTable[level];
		radius = radiusTable[level];
		active = false;
		blend = 0.2F;
	}
	
	/**
	 * Clearing translation and rotation first makes the pose absolute, so repeated calls don't
	 * accumulate.
	 */
	static void place(Follower follower, float rotationY, float x, float y, float z) {
		follower.model.clearTranslation();
		follower.model.clearRotation();
		follower.model.setScale(follower.scale);
		follower.model.rotateY(rotationY);
		follower.tmpVector.set(x, y, z);
		follower.model.translate(follower.tmpVector);
	}
	
	static void activate(Follower follower) {
		follower.active = true;
	}
	
	public final void update(Car car) {
		if (active) {
			// The blend factor grows each update and is capped: 0.2, 0.35, 0.5, 0.65, 0.8, then it
			// stays at 0.8.
			blend += 0.15F;
			blend = Math.min(blend, 0.8F);
			
			SimpleVector vector = model.getTransformedCenter();
			SimpleVector vector2 = car.getTransformedCenter();
			SimpleVector vector3 = Utils.interpolateVector(vector, vector2, blend);
			
			// Height is pinned just above the car instead of blended.
			vector3.y = car.getTransformedCenter().y + 0.75F;
			
			model.clearTranslation();
			model.setScale(scale);
			model.translate(vector3);
		}
	}
	
	public final boolean isNear(Car car) {
		SimpleVector vector = model.getTransformedCenter();
		
		SimpleVector vector2 = car.getTransformedCenter();
		
		float radius = vector.distance(vector2);
		
		// Contact includes the boundary: a distance equal to the radius counts as near.
		boolean includedInRadius = radius <= this.radius ? true : false;
		
		return includedInRadius;
	}
}
