/*
 * Holds a car's available flag (starts true), its purchased flag (starts false) and the profile
 * that owns it.
 */
package com.bridero.speed.car;

/**
 * 车辆状态
 * 
 */
public final class CarState {

	public CarState(PlayerProfile profile) {
		this.profile = profile;
		available = true;
		purchased = false;
	}

	/** 是否可用. */
	public boolean available;

	/** 是否购买. */
	public boolean purchased;

	final PlayerProfile profile;
}
