package com.bridero.speed.road;

/**
 * distance becomes RoadItem's distance; offsetFactor is scaled by road width.
 */
public final class ItemSpec {
	public int type;
	public float distance;
	public float offsetFactor;
	
	public ItemSpec(int type, float distance, float offsetFactor) {
		this.type = type;
		this.distance = distance;
		this.offsetFactor = offsetFactor;
	}
}
