/*
 * Car is a jPCT object that owns a body with two wheels and a steering wheel, moves along a
 * waypoint road, and serves both the player's car and computer drivers. Each frame update sets a
 * speed cap from the boost flags and speed zones, advances segmentOffset through waypoints and
 * laps, and clamps lateralOffset at the walls. For the player it also handles collisions, pickups
 * and coins, then rebuilds the transform, while updateAI and updateControl steer and pace cars
 * separately. Effect state is shared through effectFlags, whose high byte 256 marks boost or NOS
 * and 512 a spin-out, and effectTimer restores pendingFlags on expiry. createWithProfile wires the
 * models, effects and profile before calling reset, and update moves the car only after
 * startDriving.
 */
package com.bridero.speed.road;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.ArrayList;
import java.util.Iterator;

import com.bridero.speed.effect.SpinOutMotion;
import com.bridero.speed.effect.EffectSprite;
import com.bridero.speed.effect.FlameEffect;
import com.bridero.speed.effect.ShieldEffect;
import com.bridero.speed.car.CarSpec;
import com.bridero.speed.car.LevelInfo;
import com.bridero.speed.core.DriverProfile;
import com.bridero.speed.core.RaceObject;
import com.bridero.speed.core.ScriptedOpponent;
import com.bridero.speed.core.Utils;
import speedbase.android.realbotou.com.AngleMath;
import speedbase.android.realbotou.com.LevelData;
import speedbase.android.realbotou.com.RoadInfo;
import speedbase.android.realbotou.com.RoadItemData;
import speedbase.android.realbotou.com.RoadItemGroupData;
import speedbase.android.realbotou.com.WayPoint;

public class Car extends Object3D implements RaceObject {
	/**
	 * Car tuning read throughout. For computer cars, config.braking times the profile speed factor
	 * gives baseSpeed, and reset uses config.braking as the first speed cap.
	 */
	public CarSpec config;
	/**
	 * Current speed. update advances 1000 × speed × dt road units per frame, so 0.05 at dt 0.02
	 * moves one unit.
	 */
	public float speed = 0;
	public int lapCount;
	/**
	 * Index of the waypoint segment the car is on. segmentOffset is the distance already covered
	 * inside it, which update and placeOnRoad keep within that segment's length.
	 */
	public int wayIndex;
	public float segmentOffset;
	/**
	 * Sideways position, kept 0.1 inside ±road.roadHalfWidth by update. It is negated before it
	 * goes to posAside or is compared with item offsets.
	 */
	public float lateralOffset;
	public boolean isPlayer;
	public boolean isRival;
	/**
	 * Notify textures indexed by item id minus one, so the id from useItemOrRandom must lie
	 * between 1 and 5. initEffects registers them with the TextureManager for the player.
	 */
	public static final String[] pickEffectFiles = {
		"effect_pick_notify_gas.png", 
		"effect_pick_notify_missile.png", 
		"effect_pick_notify_lightning.png", 
		"effect_pick_notify_magnet.png", 
		"effect_pick_notify_double.png"
		};
	public boolean crashed;
	public int rank;
	/**
	 * Distance over all laps, rebuilt by updateTransform. roadPosition is the same value taken
	 * modulo one lap, and it is what collisions, warnings and speed zones compare.
	 */
	public float absDistance;
	public float roadPosition;
	public RoadInfo road;
	public DriverProfile profile;
	/**
	 * The body is a child of this dummy object, and the wheels, steering wheel and flame are
	 * children of the body, so rotating the body for steering turns them too.
	 */
	protected Object3D body;
	protected Object3D wheelLeft;
	protected Object3D wheelRight;
	protected Object3D steeringWheel;
	protected SimpleVector position;
	protected float yaw;
	protected float pitch;
	protected float roll;
	protected float baseSpeed = 0;
	protected float targetSpeed = 0;
	protected float maxSpeed = 0;
	protected float acceleration = 0;
	protected float steerFactor = 0;
	protected boolean tuned = false;
	/**
	 * Level speed zones, each a float array of {start, end, factor} matched against roadPosition.
	 * Only computer cars use them.
	 */
	protected ArrayList speedZones;
	public GameView3D engine = null;
	public boolean visible = true;
	private SimpleVector tmpVector = new SimpleVector(0, 0, 0);
	/**
	 * High byte 256 means boost or NOS, with bit 1 for the boost and bit 2 for NOS. High byte 512
	 * means a spin-out set by spinOut.
	 */
	protected int effectFlags = 0;
	protected int pendingFlags = 0;
	protected float effectTimer = -1;
	private BoostPadTimer boostPadTimer;
	private NosTimer nosTimer;
	private boolean moving;
	private SpinOutMotion spin;
	private float pendingSteer;
	private float prevPitch, prevYaw, smoothPitch, smoothYaw;
	/**
	 * Static, so it is drawn once when the class loads, and every computer car picks a new wander
	 * target on the same period of 4 to 9 seconds.
	 */
	private static final float wanderInterval = (float) Math.random() * 5.0F + 4.0F;
	private float missileVolleyCount, lightningVolleyCount;
	private EffectSprite pickItemSmall, pickItemBig;
	private EffectSprite itemEffect;
	
	private boolean openingNosFired = false;
	private boolean notified = false;
	private boolean behind = false;
	private boolean controlLocked = false;
	private boolean boostHeld = false;
	/**
	 * Seconds before another item pickup may be checked. It is set to 0.5 after a successful
	 * pickup.
	 */
	private float soundCooldown = 0;
	private float magnetTimer = 0;
	public boolean magnetActive = false;
	private float doubleCoinsTimer = 0;
	private boolean doubleCoinsActive = false;
	private boolean overtakeAllowed;
	private EffectSprite pickGoldSmall, pickGoldBig;
	private EffectSprite missileEffect = null;
	private EffectSprite lightningEffect = null;
	private FlameEffect flameEffect = null;
	private ShieldEffect shieldEffect = null;
	private float steerAngle = 0;
	private float targetSteer = 0;
	/**
	 * Seconds left before update applies pendingSteer. -1 means nothing is pending.
	 */
	private float steerReturnTimer = -1;
	
	private float missileVolleyTimer = -1;
	private float lightningVolleyTimer = -1;
	private boolean firstUpdate = true;
	private float wanderTimer = 0;
	private float wanderOffset = 0;
	private float blockTimer = 999;
	private int blockCount = 0;
	private float blockOffset = 0;
	private float speedChangeTimer = 0;
	private float catchUpTimer = 0;
	
	/**
	 * Only the factory calls this, passing a jPCT dummy object that becomes the parent of the
	 * visible parts.
	 */
	protected Car(Object3D clone) {
		super(clone);
	}
	
	public static Car create(CarSpec config, GameView3D engine, RoadInfo road, Object3D body, Object3D left, Object3D right, Object3D steer) {
		return createWithProfile(config, engine, road, true, body, left, right, steer, null, 0);
	}
	
	public static Car createWithProfile(CarSpec config, GameView3D engine, RoadInfo road, boolean isPlayer, Object3D bodyModel, Object3D leftModel, Object3D rightModel, Object3D steerModel, DriverProfile profile, float speedScale) {
		// Clones the shared models so each car gets its own transform state.
		Object3D body = bodyModel.cloneObject();
		Object3D left = leftModel.cloneObject();
		Object3D right = rightModel.cloneObject();
		Object3D steer = steerModel.cloneObject();
		// A ScriptedOpponent profile selects the ScriptedCar subclass. Every other profile,
		// including null for the player, gets a plain Car.
		Car car = profile instanceof ScriptedOpponent ? new ScriptedCar() : new Car(Object3D.createDummyObj());
		car.config = config;
		car.body = body;
		car.wheelLeft = left;
		car.wheelRight = right;
		car.steeringWheel = steer;
		car.addChild(car.body);
		car.body.addChild(car.wheelLeft);
		car.body.addChild(car.wheelRight);
		car.body.addChild(car.steeringWheel);
		// Places the steering wheel inside the body. For the player, updateTransform restores the
		// same offset every frame and adds sideways jitter while moving.
		car.steeringWheel.translate(0, -0.06F, -0.2F);
		car.isPlayer = isPlayer;
		car.engine = engine;
		car.road = road;
		// Needs engine.getLevel() to be loaded before any car is built.
		car.speedZones = engine.getLevel().stage.speedZones;
		// initEffects reads config, body, isPlayer and engine, so all of them must be set first.
		car.initEffects();
		// initProfile sets baseSpeed, and reset then copies it into targetSpeed, so the profile
		// must be set up before reset.
		if (!car.isPlayer) {
			car.initProfile(profile, speedScale);
		}

		car.reset();
		return car;
	}
	
	/**
	 * For a computer car, after the first second and while overtaking is allowed, finds the player
	 * in traffic and passes the profile this car's lead in within-lap positions. A positive value
	 * means this car is ahead.
	 */
	private void applyRivalSpacing(ArrayList traffic, float deltaTime) {
		if (!isPlayer && !(this.engine.getElapsedMs() <= 1000.0F) && overtakeAllowed) {
			Car playerCar = null;
			for (Iterator i = traffic.iterator(); i.hasNext(); ) {
				Car car = (Car) i.next();
				if (car.isPlayer) {
					playerCar = car;
					break;
				}
			}

			float playerPos = playerCar.roadPosition;
			profile.update(deltaTime, roadPosition - playerPos);
			return;
		}
	}

	/**
	 * Smooths toward b by taking 20% of a and 80% of b. When the two differ by more than π,
	 * negative inputs are shifted up by 2π so the mix runs the short way round. For example, a =
	 * 3.0 and b = -3.0 become 3.0 and 3.283, which blend to 3.227 before AngleMath.norm.
	 */
	private static float blendAngles(float a, float b) {
		if (Math.abs(a - b) > 3.1415927F) {
			if (a < 0.0F) a += 6.2831855F;
			if (b < 0.0F) b += 6.2831855F;
		}
		return AngleMath.norm(0.2F * a + 0.8F * b);
	}

	/**
	 * Tests this car against every placed item with a box around the item group. Ahead the box
	 * reaches half the group length plus this frame's travel plus 2.5, behind half the length plus
	 * 2.5, and sideways half the width plus 1. For a length of 4 at speed 0.05 and dt 0.02 that is
	 * 5.5 ahead and 4.5 behind.
	 */
	private void checkItemPickup(float dt) {
		LevelData level = this.engine.getLevelData();
		if (level == null) return;
		if (level.items == null) return;
		// A locked player collects nothing. Computer cars are checked in any case.
		if (isPlayer && controlLocked) return;

		float dist = this.absDistance;
		// Item offsets use the opposite sign to lateralOffset.
		float off = -this.lateralOffset;
		// Removes whole laps so the distance can be compared with item distances within one lap. A
		// value exactly equal to fullDistance is left as it is.
		while (dist > this.road.fullDistance) {
			dist -= this.road.fullDistance;
		}

		for (RoadItemData item : level.items) {
			RoadItemGroupData group = level.getGroup(item.gid);
			float dx = item.distance - dist;
			if (dx > group.length / 2.0F + this.speed * dt * 1000.0F + 2.5D) continue;
			dx = dist - item.distance;
			if (dx > group.length / 2.0F + 2.5D) continue;
			dx = Math.abs(item.offset - off);
			if (dx > group.width / 2.0F + 1.0F) continue;

			// Only group 1 acts. The boost-pad timer and its sound start once, but speed is forced to
			// maxSpeed on every frame of overlap.
			if (group.gid == 1) {
				if (!this.boostPadTimer.running) {
					this.boostPadTimer.start();
					if (this.isPlayer) this.engine.showMessage("game_item_acc");
				}
				this.speed = this.maxSpeed;
			}
		}
	}

	/**
	 * Spawns a missile one unit ahead of the car, with this car as owner. With no missile manager
	 * nothing happens.
	 */
	private void launchMissile(float lateralShift) {
		if (this.engine.missileManager != null) {
			this.engine.missileManager.spawn(this.absDistance + 1.0F, this.lateralOffset + lateralShift, this);
		}
	}

	/**
	 * Only a change between zero and non-zero reaches the engine. Starting to steer begins a drift
	 * and returning to centre starts its cooldown, while switching straight from one side to the
	 * other calls neither.
	 */
	private void setSteering(float angle) {
		float prev = targetSteer;
		targetSteer = angle;
		if (isPlayer) {
			if (prev == 0 && targetSteer != 0) engine.startDrift(this);
			else if (prev != 0 && targetSteer == 0) engine.startDriftCooldown();
		}
	}

	/**
	 * Only the player loses speed: first 1%, then a factor of cos(roll). Hitting at roll 0.5 turns
	 * 10 into 9.9 and then about 8.69, and at a roll of π/2 or more the car stops. The left wall
	 * passes (1, 0) to wallSparks and the right wall (0, 1), while update passes -1 in the same
	 * slot when that wall is clear.
	 */
	private void bounceOffWall(boolean left) {
		if (isPlayer) {
			speed *= 0.99F;
			if (Math.abs(roll) < 1.5707964F) {
				speed = (float) (speed * Math.cos(roll));
				if (speed < 0) speed = 0;
			} else {
				speed = 0;
			}
		}

		if (left) {
			if (isPlayer) engine.wallSparks.setSide(this, 1, 0);
		} else {
			if (isPlayer) engine.wallSparks.setSide(this, 0, 1);
		}
	}

	/**
	 * Rebuilds the jPCT transform from position, pitch and yaw, then recomputes absDistance and
	 * roadPosition. update and placeOnRoad call it after moving the car.
	 */
	private void updateTransform() {
		// Seeds the previous angles on the first call after reset, so the blend does not pull from
		// stale values.
		if (firstUpdate) {
			prevPitch = pitch;
			prevYaw = yaw;
			firstUpdate = false;
		}

		// Mixes this frame's raw angle with last frame's raw angle, not with the last smoothed
		// value, so the lag never spans more than one frame.
		float blendedPitch = blendAngles(pitch, prevPitch);
		smoothPitch = blendedPitch;

		float blendedYaw = blendAngles(yaw, prevYaw);
		smoothYaw = blendedYaw;

		// Cancels the current translation and rotation, then applies the pitch, the yaw shifted by
		// π/2 and the new position.
		getTranslation(tmpVector);
		tmpVector.scalarMul(-1);
		translate(tmpVector);
		clearRotation();
		rotateX(smoothPitch);
		rotateY(-smoothYaw + 1.5707964F);
		translate(position.x, position.y, position.z);

		if (isPlayer) {
			steeringWheel.clearTranslation();
			steeringWheel.translate(moving ? Utils.randomFloat(-0.2F, 0.2F) : 0.0F, -0.06F, -0.2F);
		}

		prevPitch = pitch;
		prevYaw = yaw;
		// Waypoint wayIndex - 1 gives the distance at which the current segment starts, and
		// segment 0 starts at 0. At lap 1 of a 1000-unit road, with that distance 300 and
		// segmentOffset 20, absDistance is 1320 and roadPosition 320.
		float prevOffset = wayIndex > 0 ? road.get(wayIndex - 1).distance : 0;
		absDistance = lapCount * road.fullDistance + prevOffset + segmentOffset;
		roadPosition = absDistance % road.fullDistance;
	}

	/**
	 * Computer cars spin out with penalty 3 and the player just stops. The sprite and the message
	 * play in both cases.
	 */
	private void onLightningHit() {
		if (!isPlayer) {
			spinOut(3);
		} else {
			speed = 0;
		}
		lightningEffect.trigger();
		engine.showMessage("game_hit_lightning");
	}

	/**
	 * Returns the car to road.start at zero speed and clears every timer, effect, steering and AI
	 * value. New BoostPadTimer and NosTimer objects replace the old ones, so running timers are
	 * dropped.
	 */
	public final void reset() {
		body.clearTranslation();
		body.clearRotation();
		visible = true;
		position = new SimpleVector(road.start);
		firstUpdate = true;

		WayPoint p0 = road.get(0);
		// atan2(0, cosV) adds 0 to angleH when cosV is positive and π when it is negative.
		yaw = (float) Math.atan2(0, p0.cosV) + p0.angleH;
		pitch = (float) Math.asin(p0.sinV);
		roll = 0;
		lapCount = 0;
		wayIndex = 0;
		segmentOffset = 0;
		lateralOffset = 0;
		speed = 0;
		maxSpeed = config.braking;
		acceleration = 0;
		moving = false;
		// With turnRate 10 this gives 1.5, the sideways drift rate that applyInput uses.
		steerFactor = 1 + config.turnRate / 20.0F;
		openingNosFired = false;
		notified = false;
		behind = false;
		controlLocked = false;
		boostHeld = false;
		effectFlags = 0;
		pendingFlags = 0;
		effectTimer = -1;
		boostPadTimer = new BoostPadTimer(this);
		nosTimer = new NosTimer(this);
		soundCooldown = 0;
		magnetTimer = 0;
		doubleCoinsTimer = 0;
		magnetActive = false;
		doubleCoinsActive = false;
		if (lightningEffect != null) lightningEffect.stop();
		if (missileEffect != null) missileEffect.stop();
		if (flameEffect != null) flameEffect.hide();
		if (shieldEffect != null) shieldEffect.hide();
		engine.wallSparks.setSide(this, -1, -1);
		targetSteer = 0;
		steerAngle = 0;
		steerReturnTimer = -1;
		spin = null;
		if (pickGoldSmall != null) pickGoldSmall.stop();
		if (pickGoldBig != null) pickGoldBig.stop();
		if (pickItemSmall != null) pickItemSmall.stop();
		if (pickItemBig != null) pickItemBig.stop();
		if (itemEffect != null) itemEffect.stop();

		// The AI timers restart, and targetSpeed returns to the baseSpeed set by initProfile.
		if (!isPlayer) {
			wanderTimer = 0.0F; 
			wanderOffset = 0.0F; 
			blockTimer = 999.0F; 
			blockCount = 0; 
			blockOffset = 0.0F;
			speedChangeTimer = 0.0F; 
			catchUpTimer = 0.0F; 
			targetSpeed = baseSpeed; 

		}

		missileVolleyTimer = -1;
		lightningVolleyTimer = -1;
	}

	
	/**
	 * While the race runs, roll grows by config.weight per second, clamped to ±π/2, and the car
	 * slides sideways at 4 × steerFactor per second. With steerFactor 1.5 and dt 0.02 it moves
	 * 0.12.
	 */
	public final void applyInput(float dt) {
		if (engine.isRaceRunning()) {
			roll += config.weight * dt;
			if (roll > 1.5707964F) roll = 1.5707964F;
			if (roll < -1.5707964F) roll = -1.5707964F;
			lateralOffset += steerFactor * dt * 4.0F;
		}
		return;
	}
	
	/**
	 * Puts the car at a given distance and side offset. It walks the waypoint segments by their
	 * centre-line length and wraps wayIndex without counting laps, and updateTransform then
	 * rebuilds absDistance.
	 */
	public final void placeOnRoad(float offset, float lateral) {
		wayIndex = 0;
		segmentOffset = 0;
		absDistance = 0;
		segmentOffset = offset;
		lateralOffset = lateral;
		roll = 0;

		// Negative offsets wrap by whole laps.
		while (segmentOffset < 0) {
			segmentOffset += road.fullDistance;
		}

		while (segmentOffset > road.get(wayIndex).length) {
			segmentOffset -= road.get(wayIndex).length;
			wayIndex++;
			if (wayIndex >= road.wpCount) {
				wayIndex = 0;
			}
		}

		WayPoint wp = road.get(wayIndex);
		position = wp.posAside(segmentOffset, -lateral);
		float pitchAngle = 0;
		// pitchAngle is 0, so cosP is 1 and the yaw reduces to atan2(0, cosV) + angleH, as in
		// reset.
		float cosP = (float) Math.cos(pitchAngle);
		yaw = AngleMath.norm((float) Math.atan2((float) Math.sin(pitchAngle), wp.cosV * cosP) + wp.angleH);
		pitch = AngleMath.norm((float) Math.asin(wp.sinV * cosP));
		updateTransform();
	}

	/**
	 * For the player, tuned selects tunedSpeed and also arms the one-time NOS in updateControl.
	 * Computer cars take speed and leave tuned as it is.
	 */
	public final void setTargetSpeed(float speed, float tunedSpeed, boolean tuned) {
		if (isPlayer) {
			this.tuned = tuned;
			if (this.tuned) {
				targetSpeed = tunedSpeed;
			} else {
				targetSpeed = speed;
			}
		} else {
			targetSpeed = speed;
		}
		return;
	}

	/**
	 * Steers and paces a computer car against playerCar. For steering, the first rule that applies
	 * wins: head for the next item, block the player, or wander. For speed, finish spurt, rubber
	 * band or pace control sets the target, and a random speed change may then override it.
	 */
	public final void updateAI(float dt, Car playerCar) {
		// Computer cars keep no roll.
		roll = 0;
		boolean steered = false;

		if (profile.seekItems) {
			LevelData level = engine.getLevelData();
			if (level != null && level.items != null) {
				float dist = absDistance;
				while (dist > road.fullDistance) {
					dist -= road.fullDistance;
				}

				// Only items ahead within the current lap count, since the search does not wrap
				// past the finish line.
				RoadItemData nearest = null;
				float minDist = Float.MAX_VALUE;
				for (RoadItemData item : level.items) {
					float dx = item.distance - dist;
					if (dx > 0.0F && dx < minDist) {
						minDist = dx;
						nearest = item;
					}
				}

				// Within 200 units the car steps by width/40 toward the item, but only while it is
				// outside half the group width. A width of 8 gives steps of 0.2 whenever the car
				// is more than 4 off.
				if (nearest != null && nearest.distance - dist < 200.0F) {
					RoadItemGroupData group = level.getGroup(nearest.gid);
					float steer = group.width / 40.0F;
					float off = -nearest.offset;
					if (off - lateralOffset > group.width / 2.0F) {
						lateralOffset += steer;
					} else if (off - lateralOffset < -group.width / 2.0F) {
						lateralOffset -= steer;
					}

					steered = true;
				}
			}
		}

		// blockTimer starts at 999, so the first block fires at once. Each firing samples the
		// player's lateral offset and counts toward blockMaxCount.
		if (!steered && profile.blockPlayer && engine.getElapsedMs() > 0 && absDistance - playerCar.absDistance > 0 && absDistance - playerCar.absDistance < profile.blockRange && blockCount < profile.blockMaxCount) {
			blockTimer += dt;
			if (blockTimer >= profile.blockInterval) {
				blockTimer = 0;
				blockCount++;
				blockOffset = playerCar.lateralOffset;
			}
			// Eases 20% toward the sampled offset on each call, so going from 0 toward 2 gives
			// 0.4, then 0.72.
			lateralOffset = 0.8F * lateralOffset + 0.19999999F * blockOffset;
			steered = true;
		}

		if (!steered) {
			wanderTimer += dt;
			if (wanderTimer > wanderInterval) {
				wanderTimer = 0;
				// The new target lies anywhere within 90% of the half width on either side.
				float rf = Utils.randomFloat(-0.9F, 0.9F);
				wanderOffset = rf * road.roadHalfWidth;
			}

			// Eases 1% per call during the first 5 seconds and 5% afterwards.
			float driftFactor = engine.getElapsedMs() < 5000.0F ? 0.99F : 0.95F;
			lateralOffset = driftFactor * lateralOffset + (1 - driftFactor) * wanderOffset;
		}

		boolean speedSet = false;
		if (profile.finishSpurt) {
			// Distance left to the end of the final lap. The near band is tested first, so it wins
			// when both bands apply.
			float endOffset = road.fullDistance * engine.getLevel().laps - absDistance;
			if (endOffset < profile.finishNearDistance) {
				targetSpeed = profile.finishNearFactor * baseSpeed;
				speedSet = true;
			} else if (endOffset < profile.finishFarDistance) {
				targetSpeed = profile.finishFarFactor * baseSpeed;
				speedSet = true;
			}
		}

		if (!speedSet && profile.rubberBand) {
			// The gap is negative when this car is behind the player.
			if (absDistance - playerCar.absDistance < profile.rubberBandBehindDistance) {
				targetSpeed = profile.rubberBandBehindFactor * baseSpeed;
			} else if (absDistance - playerCar.absDistance > profile.rubberBandAheadDistance) {
				targetSpeed = profile.rubberBandAheadFactor * baseSpeed;
			}
			// speedSet becomes true even when neither threshold is crossed, so an enabled rubber
			// band always keeps pace control from running.
			speedSet = true;
		}

		if (!speedSet && profile.paceControl) {
			if (absDistance - playerCar.absDistance > profile.paceAheadDistance) {
				targetSpeed = profile.paceAheadFactor * baseSpeed;
			} else if (absDistance - playerCar.absDistance < profile.paceBehindDistance) {
				targetSpeed = profile.paceBehindFactor * baseSpeed;
			}
		}

		// Runs whatever was chosen above, so a new random target holds until the next call that
		// sets targetSpeed.
		if (profile.randomSpeed) {
			speedChangeTimer += dt;
			if (speedChangeTimer >= profile.randomSpeedInterval) {
				speedChangeTimer = 0;
				float rf = Utils.randomFloat(profile.randomSpeedMin, profile.randomSpeedMax);
				targetSpeed = rf * baseSpeed;
			}
		}

		if (profile.catchUp && engine.getElapsedMs() > 3000 && playerCar.absDistance - absDistance > profile.catchUpDistance) {
			catchUpTimer += dt;
			if (catchUpTimer >= profile.catchUpInterval) {
				catchUpTimer = 0;
			}
		}
	}

	
	/**
	 * Per-frame step for every car. traffic is searched for the player and for collisions.
	 */
	public final void update(float dt, ArrayList traffic) {
		// The motion step runs only while moving is set. startDriving() sets it and stopDriving()
		// clears it.
		if (moving) {
			// During a spin-out maxSpeed is not recomputed and stays at the 0 set by spinOut.
			if (!Utils.maskEquals(effectFlags, 512, 65280)) {
				float accelBoost = 1;
				float gripBoost = 1;

				// startBoost and setNosState put 256 under the same mask and add bit 1 or bit 2.
				// The two boosts stack: 1.2 × a boostMultiplier of 1.5 gives 1.8 × targetSpeed.
				if (Utils.maskEquals(effectFlags, 256, 65280)) {
					if (Utils.anyBitSet(effectFlags, 1)) {
						accelBoost = 1.2F;
						gripBoost = 1.2F;
					}
					if (Utils.anyBitSet(effectFlags, 2)) {
						accelBoost *= isPlayer ? config.boostMultiplier : profile.boostMultiplier;
						gripBoost *= isPlayer ? config.boostMultiplier : profile.boostMultiplier;
					}
				}

				float speedZoneFactor = 1;
				// Computer cars take the factor of the last zone whose range contains
				// roadPosition.
				if (!isPlayer && speedZones != null) {
					for (int z = 0; z < speedZones.size(); z++) {
						float[] zone = (float[]) speedZones.get(z);
						if (roadPosition >= zone[0] && roadPosition <= zone[1]) {
							speedZoneFactor = zone[2];
						}
					}
				}

				// Shadows the field of the same name. Steering by 5° (0.0873 rad) or more scales
				// the cap by config.speedMultiplier. With the boost alone, targetSpeed 10 and no
				// zone or steering, the cap is 12.
				float steerFactor = Math.abs(steerAngle) >= 0.08726647F ? config.speedMultiplier : 1;
				maxSpeed = steerFactor * (accelBoost * targetSpeed) * speedZoneFactor;
				acceleration = config.downforce * gripBoost;
			}

			// Below the cap, speed rises linearly. Above it, the excess decays at coastRate per
			// second: with speed 10, cap 0 and dt 0.02, a rate of 10 removes 2 in one frame and a
			// rate of 1 removes 0.2.
			if (speed < maxSpeed) speed += acceleration * dt;
			if (speed > maxSpeed) {
				float coastRate = 2.0F;
				if (Utils.maskEquals(effectFlags, 512, 65280)) {
					// 519 from spinOut(1) has low byte 7, so it coasts slowly down from its launch
					// speed. 517 and 518 brake at a rate of 10.
					coastRate = Utils.maskEquals(effectFlags, 7, 255) ? 1.0F : 10.0F;
				}
				speed -= coastRate * ((speed - maxSpeed) * dt);
			}

			WayPoint wp = road.get(wayIndex);
			float cosP = (float) Math.cos(roll);
			float sinP = (float) Math.sin(roll);
			// The frame's travel is split by roll into cos(roll) forward and sin(roll) sideways.
			// At roll 0.3 and one unit of travel that is 0.955 forward and 0.296 sideways.
			float offsetDelta = 1000.0F * (speed * dt);
			float lateralDelta = offsetDelta * cosP;
			float verticalDelta = offsetDelta * sinP;

			// A negative forward step is ignored, so the car never moves back along the road.
			if (!(lateralDelta < 0.0F)) segmentOffset += lateralDelta;
			while (segmentOffset < 0) segmentOffset += road.fullDistance;

			// Segment length depends on the side offset, so the same segment measures differently
			// away from the centre line.
			float segLen = wp.getLengthByOffset(-lateralOffset, road.roadHalfWidth);
			// Carries the leftover distance into the next segment, possibly across several
			// segments.
			while (segmentOffset > segLen) {
				segmentOffset -= segLen;
				wayIndex++;

				// Passing the last waypoint completes a lap. In modes 0 and 2 the player hears
				// praise until the lap before the last, then the last-round message: with 3 laps,
				// the first crossing praises and the second announces the last round.
				if (wayIndex >= road.wpCount) {
					lapCount++;
					wayIndex = 0;
					if (isPlayer) {
						LevelInfo info = engine.getLevel();
						if (info.mode == 0 || info.mode == 2) {
							if (lapCount == info.laps - 1) {
								engine.postMessage(117, null);
								engine.showMessage("game_last_round");
							} else if (lapCount < info.laps - 1) {
								engine.showMessage(Utils.randomInt(0, 2) == 0 ? "game_appraise_1" : "game_appraise_2");
							}
						}
						// In mode 0 the engine checks for a finish on every crossing.
						if (info.mode == 0) {
							engine.checkFinish();
						}
					}
				}

				// The heading change between segments rolls the car against the bend. After
				// normalising, a roll past ±π/2 is clamped to the side of the bend.
				float prevAngle = wp.angleH;
				wp = road.get(wayIndex);
				float bend = wp.angleH - prevAngle;
				roll -= bend;
				roll = AngleMath.norm(roll);
				if (roll > 1.5707964F) roll = bend > 0 ? 1.5707964F : -1.5707964F;
				if (roll < -1.5707964F) roll = bend < 0 ? -1.5707964F : 1.5707964F;

				// After a crossing, the sideways step is recomputed from the carried-over offset
				// and the new roll. It replaces the step from the travel split.
				lateralDelta = segmentOffset;
				cosP = (float) Math.cos(roll);
				sinP = (float) Math.sin(roll);
				segLen = wp.getLengthByOffset(-lateralOffset, road.roadHalfWidth);
				verticalDelta = lateralDelta * sinP;
			}

			lateralOffset += verticalDelta;
			// Both walls sit 0.1 inside the half width. A car past either limit is put back and
			// bounces, and otherwise the matching spark slot gets -1 for the player.
			if (lateralOffset < -road.roadHalfWidth + 0.1F) {
				lateralOffset = -road.roadHalfWidth + 0.1F;
				bounceOffWall(true);
			} else {
				if (isPlayer) engine.wallSparks.setSide(this, -1, 0);
			}

			if (lateralOffset > road.roadHalfWidth - 0.1F) {
				lateralOffset = road.roadHalfWidth - 0.1F;
				bounceOffWall(false);
			} else {
				if (isPlayer) engine.wallSparks.setSide(this, 0, -1);
			}

			if (isPlayer && engine.isRaceRunning()) {
				if (isPlayer && !controlLocked) {
					// Cars within 2.5 along the road and 1.5 across count as touching.
					float collisionRange = 2.5F;
					float allowedOffset = 1.5F;
					if (Utils.anyBitSet(effectFlags, 2)) allowedOffset = 1.5F * 3.0F;


					for (Iterator it = traffic.iterator(); it.hasNext(); ) {
						Car enemy = (Car) it.next();
						// Spinning or non-collidable computer cars are skipped. Rivals go to
						// onPlayerContact on every pass, with no distance test.
						if (enemy != this && !enemy.isPlayer && enemy.profile.collidable) {
							if (Utils.maskEquals(enemy.effectFlags, 512, 65280)) continue;

							if (enemy.isRival) {
								((ScriptedCar) enemy).onPlayerContact(this);
							} else {
								float distDelta = enemy.roadPosition - roadPosition;
								float sideDelta = enemy.lateralOffset - lateralOffset;

								if (Math.abs(distDelta) > collisionRange || Math.abs(sideDelta) > allowedOffset) continue;

								// While bit 2 is set (see setNosState) or the boost is held,
								// touching cars are spun out instead of bumped. With bit 2 set the
								// side range also widens to 4.5.
								if (Utils.anyBitSet(effectFlags, 2) || boostHeld) {
									enemy.spinOut(1);
									continue;
								}

								// A ratio of 1.667 or more means the two cars are mostly in line.
								// An enemy ahead in line gets at least the average of both speeds,
								// never below 20% of its target, and the player's speed halves.
								// Player 10 and enemy 6 give enemy 8 and player 5.
								if (distDelta >= 0 && Math.abs(distDelta) / Math.abs(sideDelta) >= 1.6666666F) {
									enemy.speed = Math.max(0.2F * enemy.targetSpeed, 0.5F * (speed + enemy.speed));
									speed *= 0.5F;
									engine.onCarBump();
									break;
								}

								// An enemy behind in line changes nothing. A side contact puts the
								// player 1.5 away on the side it was already on. With sideDelta 0
								// the ratio is infinite and counts as in line; if both deltas are
								// 0 the ratio is NaN, no test passes and the loop just stops.
								if (distDelta < 0 && Math.abs(distDelta) / Math.abs(sideDelta) >= 1.6666666F) {
									break;
								}

								if (sideDelta <= 0 && Math.abs(distDelta) / Math.abs(sideDelta) < 1.6666666F) {
									lateralOffset = enemy.lateralOffset + 1.5F;
									engine.onCarBump();
									break;
								}

								if (sideDelta > 0 && Math.abs(distDelta) / Math.abs(sideDelta) < 1.6666666F) {
									lateralOffset = enemy.lateralOffset - 1.5F;
									engine.onCarBump();
									break;
								}

								// The loop stops at the first non-rival within range, whatever the
								// outcome.
								break;
							}
						}
					}
				}

				if (isPlayer) {
					// Warns once when a car behind, within 10 units, goes at least 5% faster than
					// the player. It can warn again only after its speed drops below that. Cars
					// ahead are marked as already warned.
					for (Iterator iter = traffic.iterator(); iter.hasNext(); ) {
						Car other = (Car) iter.next();
						if (other != this) {
							other.behind = other.roadPosition < roadPosition;
							if (other.behind) {
								if (other.speed < speed * 1.05F) {
									other.notified = false;
								} else {
									if (!other.notified && other.roadPosition >= roadPosition - 10) {
										other.notified = true;
										int idx = Utils.randomInt(1, 4);
										engine.showMessage("game_be_careful_" + idx);
									}
								}
							} else {
								other.notified = true;
							}
						}
					}
				}

				// Pickups are checked only once the cooldown has run out. After a successful one,
				// the next check waits 0.5 seconds.
				if (soundCooldown <= 0) {
					if (isPlayer && !controlLocked) {
						RoadItemManager trafficMgr = engine.getItemManager();
						if (trafficMgr != null) {
							int itemId = trafficMgr.getItemType(this);
							if (itemId > 0) {
								int givenItem = engine.useItemOrRandom(itemId, true);
								if (givenItem != 0) {
									if (pickItemSmall != null) pickItemSmall.play(1.0F, 4.0F, 0.45F, 0);
									if (pickItemBig != null) pickItemBig.play(1.0F, 4.0F, 0.3F, 0);
									if (itemEffect != null) {
										// givenItem is 1-based, so it selects its notify texture
										// from pickEffectFiles.
										itemEffect.loadTexture(pickEffectFiles[givenItem - 1]);
										itemEffect.play(0, 1, 0.6f, 3);
										itemEffect.show();
									}
									soundCooldown = 0.5F;
								}
							}
						}
					}
				} else {
					soundCooldown -= dt;
				}

				if (isPlayer && !controlLocked) {
					CoinManager coinManager = engine.getCoinManager();
					if (coinManager != null) {
						// Coins count double while the burst from startDoubleCoins runs.
						int bonusMultiplier = 1 * (doubleCoinsActive ? 2 : 1);
						int gold = bonusMultiplier * coinManager.collectCoins(this);
						if (gold > 0) {
							if (pickGoldSmall != null) pickGoldSmall.play(1.0F, 2.0F, 0.3F, 0);
							if (pickGoldBig != null) pickGoldBig.play(1.0F, 2.0F, 0.2F, 0);
							engine.addBonusCoins(gold);
						}
					}
				}

				// Magnet and double coins each last 3 seconds, counted only while this player
				// block runs.
				if (magnetActive) {
					magnetTimer += dt;
					if (magnetTimer >= 3.0F) {
						magnetTimer = 0;
						magnetActive = false;
					}
				}

				if (doubleCoinsActive) {
					doubleCoinsTimer += dt;
					if (doubleCoinsTimer >= 3.0F) {
						doubleCoinsTimer = 0;
						doubleCoinsActive = false;
					}
				}
			}

			position = wp.posAside(segmentOffset, -lateralOffset);
			// Roll tilts the pose: the yaw uses sin(roll) against cosV·cos(roll), and the pitch
			// shrinks by cos(roll).
			yaw = AngleMath.norm((float) Math.atan2(sinP, wp.cosV * cosP) + wp.angleH);
			pitch = AngleMath.norm((float) Math.asin(wp.sinV * cosP));
			updateTransform();

			if (isPlayer) {
				// A steer that steerWithAssist delayed is applied when its timer runs out.
				if (steerReturnTimer > 0) {
					steerReturnTimer -= dt;
					if (steerReturnTimer <= 0) {
						steerReturnTimer = -1;
						setSteering(pendingSteer);
					}
				}

				if (steerAngle != targetSteer) {
					// Moves the shown angle toward the target by a factor of 4·dt per frame and
					// snaps to it once within 0.01.
					steerAngle = Utils.lerpClamped(steerAngle, targetSteer, 4.0F * dt);
					if (Math.abs(targetSteer - steerAngle) <= 0.01F) steerAngle = targetSteer;
				}

				body.clearRotation();
				// The body turns by the steering angle and carries the wheels, steering wheel and
				// flame with it.
				body.rotateY(steerAngle);
				if (targetSteer != 0) engine.updateDrift(this);
			}

			// A computer car's body follows its spin motion until spin.update reports that the
			// spin has finished.
			if (!isPlayer && spin != null) {
				boolean spinning = spin.update(dt);
				if (spin.isActive()) {
					float bodyAngle = spin.getAngle();
					body.clearRotation();
					body.rotateY(bodyAngle);
				}
				if (!spinning) spin = null;
			}
		}

		// These steps run every frame, whether the car is moving or not.
		checkItemPickup(dt);

		boostPadTimer.update(dt);
		nosTimer.update(dt);
		applyRivalSpacing(traffic, dt);

		// The wheels turn by the same distance the car travels this frame.
		float wheelSpin = 1000.0F * speed * dt;
		wheelLeft.rotateX(wheelSpin);
		wheelRight.rotateX(wheelSpin);

		lightningEffect.update(dt);
		missileEffect.update(dt);
		flameEffect.update(dt);
		if (shieldEffect != null) shieldEffect.update();
		if (pickGoldSmall != null) pickGoldSmall.update(dt);
		if (pickGoldBig != null) pickGoldBig.update(dt);
		if (pickItemSmall != null) pickItemSmall.update(dt);
		if (pickItemBig != null) pickItemBig.update(dt);
		if (itemEffect != null) itemEffect.update(dt);

		// startLightningVolley hits at once and sets lightningVolleyCount to 2, so two more hits follow 0.5 apart.
		// Once the count is spent, the timer stays at or below 0 and this block goes idle.
		if (lightningVolleyTimer > 0) {
			lightningVolleyTimer -= dt;
			if (lightningVolleyTimer <= 0 && lightningVolleyCount > 0) {
				lightningVolleyCount -= 1;
				hitCarsAhead();
				lightningVolleyTimer = 0.5F;
			}
		}

		if (missileVolleyTimer > 0) {
			missileVolleyTimer -= dt;
			// startMissileVolley launches at offset 0. Then count 1 launches at +2 and count 0 at -2,
			// alternating sides.
			if (missileVolleyTimer <= 0 && missileVolleyCount > 0) {
				missileVolleyCount -= 1;
				launchMissile(missileVolleyCount % 2 == 0 ? -2 : 2);
				missileVolleyTimer = 0.5F;
			}
		}

		// effectTimer -1 means idle. On expiry effectFlags take pendingFlags, which every setter
		// here leaves at 0, so the flags clear. A non-player also drops its SpinOutMotion and
		// straightens its body.
		if (effectTimer >= 0) {
			effectTimer -= dt;
			if (effectTimer <= 0) {
				effectFlags = pendingFlags;
				pendingFlags = 0;
				effectTimer = -1;
				if (!isPlayer) {
					spin = null;
					body.clearTranslation();
					body.clearRotation();
				}
			}
		}
	}


	/**
	 * Spins out a computer car. The speed cap drops to 0, effectFlags become 517, 518 or 519 for
	 * penalties 2, 3 and 1, and the effect lasts profile.spinDuration plus 1 second. The spin uses
	 * a random 180° to 540°, converted to radians, in a random direction. Penalty 1 first throws
	 * speed to 1.8 to 2.5 × targetSpeed unless the race is finished. Any other penalty does
	 * nothing, and only computer cars get a profile from initProfile.
	 */
	protected final void spinOut(int penalty) {
		if (penalty == 2) {
			maxSpeed = 0.0F;
			effectFlags = 517;
			pendingFlags = 0;
			effectTimer = profile.spinDuration + 1.0F;
			spin = new SpinOutMotion();
			float turnDirection = Utils.randomInt(0, 2) != 0 ? -1.0F : 1.0F;
			float spinSpeed = Utils.randomFloat(180.0F, 540.0F) * (float)(Math.PI / 180.0);
			spin.start(turnDirection * spinSpeed);
		} else if (penalty == 3) {
			maxSpeed = 0.0F;
			effectFlags = 518;
			pendingFlags = 0;
			effectTimer = profile.spinDuration + 1.0F;
			spin = new SpinOutMotion();
			float turnDirection = Utils.randomInt(0, 2) != 0 ? -1.0F : 1.0F;
			float spinSpeed = Utils.randomFloat(180.0F, 540.0F) * (float)(Math.PI / 180.0);
			spin.start(turnDirection * spinSpeed);
		} else if (penalty == 1) {
			if (!engine.isFinished()) {
				speed = targetSpeed * Utils.randomFloat(1.8F, 2.5F);
			}
			maxSpeed = 0.0F;
			effectFlags = 519;
			pendingFlags = 0;
			effectTimer = profile.spinDuration + 1.0F;
			spin = new SpinOutMotion();
			float turnDirection = Utils.randomInt(0, 2) != 0 ? -1.0F : 1.0F;
			float spinSpeed = Utils.randomFloat(180.0F, 540.0F) * (float)(Math.PI / 180.0);
			spin.start(turnDirection * spinSpeed);
			engine.showMessage("game_hit_gas");
		}
	}
	
	/**
	 * Copies the template into a profile bound to this car and derives baseSpeed from the
	 * template's speedFactor. Braking 0.1, factor 0.9 and scale 1.1 give 0.099.
	 */
	public final void initProfile(DriverProfile profile, float speedScale) {
		if (!isPlayer) {
			this.profile = new DriverProfile(this, profile);
			overtakeAllowed = true;
			baseSpeed = config.braking * profile.speedFactor * speedScale;
			targetSpeed = baseSpeed;
		}
	}
	
	
	/**
	 * Each part is added to the world on its own, besides its parent link, and the shield adds its
	 * own objects.
	 */
	public final void addToWorld(World world) {
		world.addObject(body);
		world.addObject(wheelLeft);
		world.addObject(wheelRight);
		world.addObject(steeringWheel);
		if (lightningEffect != null) world.addObject(lightningEffect);
		if (missileEffect != null) world.addObject(missileEffect);
		if (flameEffect != null) world.addObject(flameEffect);
		if (shieldEffect != null) shieldEffect.addToWorld(world);
		if (pickGoldSmall != null) world.addObject(pickGoldSmall);
		if (pickGoldBig != null) world.addObject(pickGoldBig);
		if (pickItemSmall != null) world.addObject(pickItemSmall);
		if (pickItemBig != null) world.addObject(pickItemBig);
		if (itemEffect != null) world.addObject(itemEffect);
	}

	public final void setControlLocked(boolean locked) {
		controlLocked = locked;
	}

	public final void startDriving() {
		speed = 0;
		moving = true;
	}

	/**
	 * Holding starts the boost. The held flag also makes the player spin out cars it touches in
	 * update.
	 */
	public final void setBoostHeld(boolean active) {
		boostHeld = active;
		if (boostHeld) startBoost();
		else endBoost();
		return;
	}

	public final void updateFlame(float dt) {
		flameEffect.update(dt);
	}

	public final void activateShield(int count) {
		if (isPlayer) shieldEffect.setLevel(count);
	}

	public final void stopDriving() {
		moving = false;
	}

	/**
	 * Effect sprites stay visible only if they already were. Hiding the car also hides the shield.
	 */
	public final void setVisible(boolean val) {
		body.setVisibility(val);
		wheelLeft.setVisibility(val);
		wheelRight.setVisibility(val);
		steeringWheel.setVisibility(val);
		if (lightningEffect != null) {
			lightningEffect.setVisibility(val && lightningEffect.getVisibility());
		}

		if (missileEffect != null) {
			missileEffect.setVisibility(val && missileEffect.getVisibility());
		}

		if (flameEffect != null) {
			flameEffect.setVisibility(val && flameEffect.getVisibility());
		}

		if (!val) setShield(false);
		return;
	}

	public final SimpleVector getPosition() {
		return position;
	}

	/**
	 * Sets the high byte to 256 and adds bit 2 while keeping bit 1, so NOS stacks on a running
	 * boost. Clearing effectTimer cancels any pending revert, and for a computer car this also
	 * ends a spin-out. The player gets the cinematic and speed effects, plus message 119 when the
	 * argument is false.
	 */
	public final void setNosState(boolean voice) {
		pendingFlags = 0;
		effectTimer = -1;
		effectFlags = Utils.setMaskedBits(effectFlags, 256, 65280) | 2;
		flameEffect.show();
		if (isPlayer) {
			engine.setCinematic(true);
			engine.setSpeedEffect(true);
			if (!voice) engine.postMessage(119, true);
		} else {
			spin = null;
			body.clearTranslation();
			body.clearRotation();
		}
	}

	public final void setFlame(boolean active) {
		if (active) flameEffect.show();
		else flameEffect.hide();
	}

	public final boolean isControlLocked() {
		return controlLocked;
	}

	/**
	 * When locked, the car is held 0.5 inside the walls and roll halves on each call. Otherwise
	 * roll decays by 1/1.05 per call, and a tuned player fires one NOS per reset. After 5 seconds,
	 * each reached point triggers a random event: event 2 spawns a missile 60 behind with no
	 * owner, and event 3 strikes every car from 20 behind to 100 ahead by absDistance, this car
	 * included.
	 */
	public final void updateControl() {
		if (controlLocked) {
			lateralOffset = Utils.clampFloat(-road.roadHalfWidth + 0.5F, road.roadHalfWidth - 0.5F, lateralOffset);
			roll *= 0.5F;
		} else {
			if (tuned && !openingNosFired) {
				openingNosFired = true;
				engine.useItemOrRandom(1, false);
			}

			roll /= 1.05F;
			if (engine.getElapsedMs() >= 5000 && engine.isPointReached(absDistance)) {
				engine.advancePointIndex();
				int eventType = Utils.randomInt(2, 4);
				if (eventType == 2) {
					if (engine.missileManager != null) {
						engine.missileManager.spawn(absDistance - 60.0F, lateralOffset, null);
					}
				} else if (eventType == 3) {
					for (Iterator it = engine.cars.iterator(); it.hasNext(); ) {
						Car car = (Car) it.next();
						if (car.absDistance > absDistance - 20.0F && car.absDistance < absDistance + 100.0F) {
							car.onLightningHit();
						}
					}
				}
			}
		}
	}

	public final void setShield(boolean active) {
		if (isPlayer && shieldEffect != null) {
			if (active) shieldEffect.show();
			else shieldEffect.hide();
		}
	}
	
	/**
	 * The lightning and missile sprites hang from the car, and the flame hangs from the body so it
	 * turns with the steering. Only the player gets wall sparks, the shield and the pickup
	 * sprites.
	 */
	protected final void initEffects() {
		lightningEffect = new EffectSprite(8.0f, 16.56f, 0.0f, -6.78f, 0.0f);
		lightningEffect.loadTexture("effect_lightning.png", 4, 2);
		addChild(lightningEffect);
		missileEffect = new EffectSprite(12.0f, 9.0f, 0.0f, -2.5f, -1.0f);
		missileEffect.loadTexture("effect_bomb.png", 2, 4);
		addChild(missileEffect);
		flameEffect = new FlameEffect(config.id);
		body.addChild(flameEffect);
		if (isPlayer) {
			engine.wallSparks.register(this);
			shieldEffect = new ShieldEffect();
			shieldEffect.attach(this);
			pickGoldSmall = new EffectSprite(2.0f, 2.0f, 0.0f, -0.5f, 1.0f);
			pickGoldSmall.loadTexture("effect_pick_gold_a.png");
			addChild(pickGoldSmall);
			pickGoldBig = new EffectSprite(4.0f, 4.0f, 0.0f, -0.5f, 1.01f);
			pickGoldBig.loadTexture("effect_pick_gold_b.png");
			addChild(pickGoldBig);
			pickItemSmall = new EffectSprite(2.0f, 2.0f, 0.0f, -0.5f, 1.0f);
			pickItemSmall.loadTexture("effect_pick_item_a.png");
			addChild(pickItemSmall);
			pickItemBig = new EffectSprite(4.0f, 4.0f, 0.0f, -0.5f, 1.01f);
			pickItemBig.loadTexture("effect_pick_item_b.png");
			addChild(pickItemBig);
			TextureManager textureManager = TextureManager.getInstance();
			int i;
			// Registers each notify texture once, so that itemEffect can later load it by name.
			for (i = 0; i < pickEffectFiles.length; i++) {
				String texName = pickEffectFiles[i];
				if (!textureManager.containsTexture(texName)) {
					textureManager.addTexture(texName, new Texture(Utils.openRawResource(texName), true));
				}
			}
			itemEffect = new EffectSprite(1.5f, 1.5f, 2.0f, -1.5f, 1.0f);
			addChild(itemEffect);
			return;
		}
	}

	/**
	 * For the duration, a forced player NOS uses the stage's nosDuration when it is positive,
	 * otherwise config.maxNitro; an unforced player NOS always uses config.maxNitro. Computer cars
	 * use profile.nosDuration.
	 */
	public final void activateNos(boolean forced) {
		nosTimer.setThreshold(isPlayer ? (forced && engine.getLevel().stage.nosDuration > 0 ? engine.getLevel().stage.nosDuration : config.maxNitro) : profile.nosDuration);
		nosTimer.start();
		setNosState(forced);

		if (isPlayer) {
			engine.showMessage("game_nos");
			if (!forced) engine.showMessage("game_item_gas_voice");
		}
	}


	@Override
	public SimpleVector getTransformedCenter() {
		return body.getTransformedCenter();
	}

	/**
	 * Computer cars spin out with penalty 2 and the player just stops.
	 */
	public final void onMissileHit() {
		if (!isPlayer) {
			spinOut(2);
		} else {
			speed = 0;
		}

		missileEffect.trigger();
		engine.showMessage("game_hit_missile");
	}

	/**
	 * Has no effect on the player. For computer cars it gates applyRivalSpacing.
	 */
	public final void setOvertakeAllowed(boolean allowed) {
		if (!isPlayer) {
			overtakeAllowed = allowed;
			return;
		}
	}

	/**
	 * Strikes every other car from 20 behind to 200 ahead, measured by roadPosition within the
	 * lap.
	 */
	public final void hitCarsAhead() {
		for (Iterator it = engine.cars.iterator(); it.hasNext(); ) {
			Car car = (Car) it.next();
			if (car != this && car.roadPosition > roadPosition - 20.0F && car.roadPosition < roadPosition + 200.0F) {
				car.onLightningHit();
			}
		}
	}

	/**
	 * With a positive gripFactor, a steer that starts near centre waits gripFactor seconds. With
	 * boostLength 0.4 the threshold is 0.1, and a steer from beyond it applies at once. A
	 * gripFactor of zero applies the steer at once, and a negative one keeps the steering centred.
	 */
	public final void steerWithAssist(boolean left) {
		if (config.gripFactor > 0) {
			if (Math.abs(steerAngle) >= config.boostLength * 0.25F) {
				steerReturnTimer = -1;
				setSteering(left ? -config.boostLength : config.boostLength);
			} else {
				steerReturnTimer = config.gripFactor;
				pendingSteer = left ? -config.boostLength : config.boostLength;
			}
		} else if (config.gripFactor == 0) {
			steerReturnTimer = -1;
			setSteering(left ? -config.boostLength : config.boostLength);
		} else if (config.gripFactor < 0) {
			steerReturnTimer = -1;
			targetSteer = 0;
			steerAngle = 0;
		}
	}

	public final void startLightningVolley() {
		hitCarsAhead();
		lightningVolleyTimer = 0.5F;
		lightningVolleyCount = 2;
	}

	public final void fireMissile() {
		launchMissile(0.0F);
	}

	public final void startMissileVolley() {
		launchMissile(0.0F);
		missileVolleyTimer = 0.5F;
		missileVolleyCount = 2;
	}

	/**
	 * Restarts the 3-second window that update counts.
	 */
	public final void startMagnet() {
		magnetActive = true;
		magnetTimer = 0;
	}

	public final void startDoubleCoins() {
		doubleCoinsActive = true;
		doubleCoinsTimer = 0;
	}

	/**
	 * Clears bit 2, but keeps the flame and the speed effect while bit 1 (the boost) is still set.
	 */
	public final void releaseEffectFlags() {
		effectFlags = Utils.clearMaskedBits(effectFlags, 2);
		if (!Utils.anyBitSet(effectFlags, 1)) {
			flameEffect.hide();
		}

		if (isPlayer) {
			engine.setCinematic(false);
			if (!Utils.anyBitSet(effectFlags, 1)) engine.setSpeedEffect(false);
		} else {
			profile.onNosEnd();
		}
	}

	/**
	 * Works like setNosState with bit 1 in place of bit 2, and without the cinematic.
	 */
	public final void startBoost() {
		pendingFlags = 0;
		effectTimer = -1;
		effectFlags = Utils.setMaskedBits(effectFlags, 256, 65280) | 1;
		flameEffect.show();
		if (isPlayer) {
			engine.setSpeedEffect(true);
		} else {
			spin = null;
			body.clearTranslation();
			body.clearRotation();
		}
	}

	/**
	 * While the player holds the boost, bit 1 stays set. setBoostHeld(false) clears boostHeld
	 * first, so its own call does clear the bit.
	 */
	public final void endBoost() {
		if (!isPlayer || !boostHeld) {
			effectFlags = Utils.clearMaskedBits(effectFlags, 1);
			if (!Utils.anyBitSet(effectFlags, 2)) flameEffect.hide();

			if (isPlayer && !Utils.anyBitSet(effectFlags, 2)) engine.setSpeedEffect(false);
		}
	}

	public final boolean isNosActive() {
		return nosTimer.running;
	}

	@Override
	public final void onNosCharged() {
		activateNos(false);
	}

	/**
	 * Cancels any delayed steer before centring.
	 */
	public final void centerSteering() {
		steerReturnTimer = -1;
		setSteering(0);
	}

	public final void resetOffset() {
		lateralOffset = 0;
		return;
	}


}
