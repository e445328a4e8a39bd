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
	private boolean running; // 进度条工作状态

	private RaceObject listener;

	DriverProfile() {
	}

	DriverProfile(char type) {
	}

	// simple timer
	DriverProfile(float speedFactor, float reverseRate, float forwardRate) {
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
		DriverProfile original = master;

		this.listener = parent;
		this.carId = original.carId;
		this.speedFactor = original.speedFactor;
		this.reverseRate = original.reverseRate;
		this.forwardRate = original.forwardRate;
		this.collidable = original.collidable;
		this.boostMultiplier = original.boostMultiplier;
		this.nosDuration = original.nosDuration;
		this.spinDuration = original.spinDuration;
		this.progress = 0.0F;
		this.running = true;
		if (original.seekItems) {
			this.seekItems = true;
		}
		if (original.finishSpurt) {
			float x = original.finishNearDistance;
			float y = original.finishNearFactor;
			float w = original.finishFarDistance;
			float h = original.finishFarFactor;

			this.finishSpurt = true;
			this.finishNearDistance = x;
			this.finishNearFactor = y;
			this.finishFarDistance = w;
			this.finishFarFactor = h;
		}
		if (original.blockPlayer) {
			float start = original.blockRange;
			int step = original.blockMaxCount;
			float limit = original.blockInterval;

			this.blockPlayer = true;
			this.blockRange = start;
			this.blockMaxCount = step;
			this.blockInterval = limit;
		}
		if (original.rubberBand) {
			float r = original.rubberBandBehindDistance;
			float g = original.rubberBandBehindFactor;
			float b = original.rubberBandAheadDistance;
			float a = original.rubberBandAheadFactor;

			this.rubberBand = true;
			this.rubberBandBehindDistance = r;
			this.rubberBandBehindFactor = g;
			this.rubberBandAheadDistance = b;
			this.rubberBandAheadFactor = a;
		}
		if (original.paceControl) {
			float x = original.paceAheadDistance;
			float y = original.paceAheadFactor;
			float z = original.paceBehindDistance;
			float w = original.paceBehindFactor;

			this.paceControl = true;
			this.paceAheadDistance = x;
			this.paceAheadFactor = y;
			this.paceBehindDistance = z;
			this.paceBehindFactor = w;
		}
		if (original.randomSpeed) {
			float x = original.randomSpeedInterval;
			float y = original.randomSpeedMin;
			float z = original.randomSpeedMax;

			this.randomSpeed = true;
			this.randomSpeedInterval = x;
			this.randomSpeedMin = y;
			this.randomSpeedMax = z;
		}
		if (original.catchUp) {
			float a = original.catchUpDistance;
			float b = original.catchUpInterval;
			int v = original.indexValue;

			this.catchUp = true;
			this.catchUpDistance = a;
			this.catchUpInterval = b;
			this.indexValue = v;
		}
	}

	/**
	 * Re-arms a finished timer so it can reach 100 and notify again.
	 */
	public final void onNosEnd() {
		this.progress = 0.0F;
		this.running = true;
	}

	/**
	 * v1 scales the step and the sign of v2 picks the rate, with zero counting as forward. For
	 * example, forwardRate 20 and v1 0.5 add 10 per call, so 10 calls reach 100.
	 */
	public final void update(float v1, float v2) {
		if (this.running) {
			if (v2 >= 0.0F) {
				progress += this.forwardRate * v1;
			} else {
				progress += this.reverseRate * v1;
			}
			// running goes false before the callback, so later calls add nothing and
			// deactivateNos fires only once until onNosEnd().
			if (progress >= 100.0F) {
				running = false;
				if (this.listener != null) {
					this.listener.deactivateNos();
				}
			}
		}
	}
}
