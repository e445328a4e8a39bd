package com.bridero.speed.road;

/**
 * lane becomes RoadItem's distance; offsetFactor is scaled by road width.
 */
public final class ItemSpec {
	public int type;
	public float lane;
	public float offsetFactor;
	
	public ItemSpec(int type, float lane, float offsetFactor) {
		this.type = type;
		this.lane = lane;
		this.offsetFactor = offsetFactor;
	}
}
