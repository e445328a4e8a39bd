/*
 * Holds an AI driver's tuning and a nitro gauge. Levels build template profiles, and a racing car
 * takes its own copy through the RaceObject constructor, which binds the car as listener. Each
 * update adds forwardRate or reverseRate times dt, depending on whether the car leads the player.
 * At 100 the gauge stops and calls onNosCharged once, and onNosEnd clears it and starts it again.
 */
package com.bridero.speed.core;

/**
 * AI 车手参数 (对手): 各项驾驶行为, 以及一条氮气进度, 满 100 时让所属赛车发动氮气.
 *
 */
public class DriverProfile {
	/**
	 * The nitro gauge climbs by a rate on each update and stops at 100, notifying the owning
	 * RaceObject once.
	 */
	public boolean active = false;

	/** 由 ScriptedCar 驾驶 (ScriptedOpponent). */
	public boolean scripted = false;

	public int carId = 0;

	public float speedFactor = 1.0F;
	public float reverseRate = 0;
	public float forwardRate = 0;
	public boolean collidable = true;
	public float boostMultiplier = 1.2F;
	public float nosDuration = 3;
	public float spinDuration = 1.0F;

	public boolean seekItems = false;

	public boolean finishSpurt = false;
	public float finishNearDistance = 0.0F;
	public float finishNearFactor = 0.0F;
	public float finishFarDistance = 0.0F;
	public float finishFarFactor = 0.0F;

	public boolean blockPlayer = false;
	public float blockRange = 0.0F;
	public int blockMaxCount = 0;
	public float blockInterval = 0.0F;

	public boolean rubberBand = false;
	public float rubberBandBehindDistance = 0.0F;
	public float rubberBandBehindFactor = 0.0F;
	public float rubberBandAheadDistance = 0.0F;
	public float rubberBandAheadFactor = 0.0F;

	public boolean paceControl = false;
	public float paceAheadDistance = 0.0F;
	public float paceAheadFactor = 0.0F;
	public float paceBehindDistance = 0.0F;
	public float paceBehindFactor = 0.0F;

	public boolean randomSpeed = false;
	public float randomSpeedInterval = 0.0F;
	public float randomSpeedMin = 0.0F;
	public float randomSpeedMax = 1.0F;

	public boolean catchUp = false;
	public float catchUpDistance = 0.0F;
	public float catchUpInterval = 0.0F;
	public int indexValue = 0;

	/**
	 * Not clamped, so the final step can overshoot 100. It starts at 0 in every constructor and in
	 * onNosEnd().
	 */
	private float progress; // 进度条当前长度
	/**
	 * Left false by the no-argument and char constructors, so a profile made by them, such as a
	 * ScriptedOpponent, never fills until onNosEnd() is called.
	 */
	private boolean running; // 进度条工作状态

	/**
	 * Set only by the copy constructor; profiles made by the other constructors still stop at 100
	 * but notify nobody.
	 */
	private RaceObject listener;

	DriverProfile() {
	}

	/**
	 * The char is never read, so the result matches the no-argument constructor.
	 */
	DriverProfile(char type) {
	}

	// simple timer
	DriverProfile(float speedFactor, float reverseRate, float forwardRate) {
		// The behaviour groups stay off, and boost, nitro and spin keep their field defaults of
		// 1.2, 3 and 1.0.
		this.carId = 0;
		this.speedFactor = speedFactor;
		this.reverseRate = reverseRate;
		this.forwardRate = forwardRate;
		this.collidable = true;

		this.progress = 0.0F;
		this.running = true;
	}

	DriverProfile(int carId, float speedFactor, float reverseRate, float forwardRate,
			boolean collidable, float boostMultiplier, float nosDuration, float spinDuration) {
		this.carId = carId;
		this.speedFactor = speedFactor;
		this.reverseRate = reverseRate;
		this.forwardRate = forwardRate;
		this.collidable = collidable;
		this.boostMultiplier = boostMultiplier;
		this.nosDuration = nosDuration;
		this.spinDuration = spinDuration;

		this.progress = 0.0F;
		this.running = true;
	}

	/**
	 * Copies the tuning values and each optional group whose has-flag is set in master. Progress
	 * restarts at 0 rather than taking master's value.
	 */
	public DriverProfile(RaceObject parent, DriverProfile master) {
		// The copy is bound to parent, so only the copy reports onNosCharged; the template's own
		// gauge and listener are left as they were.
		this.listener = parent;
		this.carId = master.carId;
		this.speedFactor = master.speedFactor;
		this.reverseRate = master.reverseRate;
		this.forwardRate = master.forwardRate;
		this.collidable = master.collidable;
		this.boostMultiplier = master.boostMultiplier;
		this.nosDuration = master.nosDuration;
		this.spinDuration = master.spinDuration;
		this.progress = 0.0F;
		this.running = true;
		// A group whose flag is off in master keeps this object's defaults: for example
		// randomSpeedMax stays 1.0 and the distances stay 0.
		if (master.seekItems) {
			this.seekItems = true;
		}
		if (master.finishSpurt) {
			this.finishSpurt = true;
			this.finishNearDistance = master.finishNearDistance;
			this.finishNearFactor = master.finishNearFactor;
			this.finishFarDistance = master.finishFarDistance;
			this.finishFarFactor = master.finishFarFactor;
		}
		if (master.blockPlayer) {
			this.blockPlayer = true;
			this.blockRange = master.blockRange;
			this.blockMaxCount = master.blockMaxCount;
			this.blockInterval = master.blockInterval;
		}
		if (master.rubberBand) {
			this.rubberBand = true;
			this.rubberBandBehindDistance = master.rubberBandBehindDistance;
			this.rubberBandBehindFactor = master.rubberBandBehindFactor;
			this.rubberBandAheadDistance = master.rubberBandAheadDistance;
			this.rubberBandAheadFactor = master.rubberBandAheadFactor;
		}
		if (master.paceControl) {
			this.paceControl = true;
			this.paceAheadDistance = master.paceAheadDistance;
			this.paceAheadFactor = master.paceAheadFactor;
			this.paceBehindDistance = master.paceBehindDistance;
			this.paceBehindFactor = master.paceBehindFactor;
		}
		if (master.randomSpeed) {
			this.randomSpeed = true;
			this.randomSpeedInterval = master.randomSpeedInterval;
			this.randomSpeedMin = master.randomSpeedMin;
			this.randomSpeedMax = master.randomSpeedMax;
		}
		if (master.catchUp) {
			this.catchUp = true;
			this.catchUpDistance = master.catchUpDistance;
			this.catchUpInterval = master.catchUpInterval;
			this.indexValue = master.indexValue;
		}
	}

	/**
	 * Re-arms a finished timer so it can reach 100 and notify again.
	 */
	public final void onNosEnd() {
		// Calling this while a charge is still in progress throws away the progress so far.
		this.progress = 0.0F;
		this.running = true;
	}

	/**
	 * dt scales the step and the sign of leadOverPlayer picks the rate, with zero counting as
	 * forward. For example, forwardRate 20 and dt 0.5 add 10 per call, so 10 calls reach 100.
	 */
	public final void update(float dt, float leadOverPlayer) {
		// Both rates are multiplied by dt, so the gauge charges at the same speed per second
		// whatever the frame rate.
		if (this.running) {
			if (leadOverPlayer >= 0.0F) {
				progress += this.forwardRate * dt;
			} else {
				progress += this.reverseRate * dt;
			}
			// running goes false before the callback, so later calls add nothing and
			// onNosCharged fires only once until onNosEnd().
			if (progress >= 100.0F) {
				running = false;
				if (this.listener != null) {
					this.listener.onNosCharged();
				}
			}
		}
	}
}
