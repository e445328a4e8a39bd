/*
 * A rival car made through the shared Car factory from a driving profile. Its contact hook is
 * empty, so the player drives through it.
 */
package com.bridero.speed.road;

import com.bridero.speed.car.CarSpec;
import com.bridero.speed.core.ScriptedOpponent;
import com.threed.jpct.Object3D;

import speedbase.android.realbotou.com.RoadInfo;

/**
 * 幽灵赛车(计时赛):与普通对手一样按驾驶配置行驶,但玩家与它不发生碰撞。
 */
public final class ScriptedCar extends Car {
	ScriptedCar() {
		// Starts from an empty dummy object as its root; isRival marks the car as a rival.
		super(Object3D.createDummyObj());
		isRival = true;
	}

	public static ScriptedCar create(CarSpec config, GameView3D engine, RoadInfo road, Object3D body, Object3D left,
			Object3D right, Object3D steer, ScriptedOpponent opponent, float speedScale) {
		return (ScriptedCar) createWithProfile(config, engine, road, false, body, left, right, steer, opponent,
				speedScale);
	}

	// 幽灵赛车可被穿过
	void onPlayerContact(Car player) {
	}
}
