package com.bridero.speed.core;

/**
 * 进度条
 *
 */
public class ProgressTimer {
	/**
	 * Timer whose progress climbs by a rate on each call and stops at 100, notifying the owning
	 * RaceObject once.
	 */
	public boolean active = false;

	public int kind = 0;

	public float scale = 1.0F;
	public float reverseRate = 0;
	public float forwardRate = 0;
	public boolean loop = true;
	public float lowFactor = 1.2F;
	public float highFactor = 3;
	public float baseScale = 1.0F;

	public boolean hasTarget = false;

	public boolean hasBox = false;
	public float boxX = 0.0F;
	public float boxY = 0.0F;
	public float boxW = 0.0F;
	public float boxH = 0.0F;

	public boolean hasTimer = false;
	public float timerStart = 0.0F;
	public int timerStep = 0;
	public float timerLimit = 0.0F;

	public boolean hasColor = false;
	public float colorR = 0.0F;
	public float colorG = 0.0F;
	public float colorB = 0.0F;
	public float colorA = 0.0F;

	public boolean hasPos = false;
	public float posX = 0.0F;
	public float posY = 0.0F;
	public float posZ = 0.0F;
	public float posW = 0.0F;

	public boolean hasScale = false;
	public float scaleX = 0.0F;
	public float scaleY = 0.0F;
	public float scaleZ = 1.0F;

	public boolean hasIndex = false;
	public float indexA = 0.0F;
	public float indexB = 0.0F;
	public int indexValue = 0;

	/**
	 * Not clamped, so the final step can overshoot 100. It starts at 0 in every constructor and in
	 * reset().
	 */
	private float progress; // 进度条当前长度
	private boolean running; // 进度条工作状态

	private RaceObject listener;

	ProgressTimer() {
	}

	ProgressTimer(char type) {
	}

	// simple timer
	ProgressTimer(float scale, float reverseRate, float forwardRate) {
		this.kind = 0;
		this.scale = scale;
		this.reverseRate = reverseRate;
		this.forwardRate = forwardRate;
		this.loop = true;

		this.progress = 0.0F;
		this.running = true;
	}

	ProgressTimer(int kind, float scale, float reverseRate, float forwardRate,
			boolean loop, float lowFactor, float highFactor, float baseScale) {
		this.kind = kind;
		this.scale = scale;
		this.reverseRate = reverseRate;
		this.forwardRate = forwardRate;
		this.loop = loop;
		this.lowFactor = lowFactor;
		this.highFactor = highFactor;
		this.baseScale = baseScale;

		this.progress = 0.0F;
		this.running = true;
	}

	/**
	 * Copies the tuning values and each optional group whose has-flag is set in master. Progress
	 * restarts at 0 rather than taking master's value.
	 */
	public ProgressTimer(RaceObject parent, ProgressTimer master) {
		ProgressTimer original = master;

		this.listener = parent;
		this.kind = original.kind;
		this.scale = original.scale;
		this.reverseRate = original.reverseRate;
		this.forwardRate = original.forwardRate;
		this.loop = original.loop;
		this.lowFactor = original.lowFactor;
		this.highFactor = original.highFactor;
		this.baseScale = original.baseScale;
		this.progress = 0.0F;
		this.running = true;
		if (original.hasTarget) {
			this.hasTarget = true;
		}
		if (original.hasBox) {
			float x = original.boxX;
			float y = original.boxY;
			float w = original.boxW;
			float h = original.boxH;

			this.hasBox = true;
			this.boxX = x;
			this.boxY = y;
			this.boxW = w;
			this.boxH = h;
		}
		if (original.hasTimer) {
			float start = original.timerStart;
			int step = original.timerStep;
			float limit = original.timerLimit;

			this.hasTimer = true;
			this.timerStart = start;
			this.timerStep = step;
			this.timerLimit = limit;
		}
		if (original.hasColor) {
			float r = original.colorR;
			float g = original.colorG;
			float b = original.colorB;
			float a = original.colorA;

			this.hasColor = true;
			this.colorR = r;
			this.colorG = g;
			this.colorB = b;
			this.colorA = a;
		}
		if (original.hasPos) {
			float x = original.posX;
			float y = original.posY;
			float z = original.posZ;
			float w = original.posW;

			this.hasPos = true;
			this.posX = x;
			this.posY = y;
			this.posZ = z;
			this.posW = w;
		}
		if (original.hasScale) {
			float x = original.scaleX;
			float y = original.scaleY;
			float z = original.scaleZ;

			this.hasScale = true;
			this.scaleX = x;
			this.scaleY = y;
			this.scaleZ = z;
		}
		if (original.hasIndex) {
			float a = original.indexA;
			float b = original.indexB;
			int v = original.indexValue;

			this.hasIndex = true;
			this.indexA = a;
			this.indexB = b;
			this.indexValue = v;
		}
	}

	/**
	 * Re-arms a finished timer so it can reach 100 and notify again.
	 */
	public final void reset() {
		this.progress = 0.0F;
		this.running = true;
	}

	/**
	 * v1 scales the step and the sign of v2 picks the rate, with zero counting as forward. For
	 * example, forwardRate 20 and v1 0.5 add 10 per call, so 10 calls reach 100.
	 */
	public final void advance(float v1, float v2) {
		if (this.running) {
			if (v2 >= 0.0F) {
				progress += this.forwardRate * v1;
			} else {
				progress += this.reverseRate * v1;
			}
			// running goes false before the callback, so later calls add nothing and
			// onTimerComplete fires only once until reset().
			if (progress >= 100.0F) {
				running = false;
				if (this.listener != null) {
					this.listener.onTimerComplete();
				}
			}
		}
	}
}
