/*
 * Gives each registered car a left and a right spark sprite, parented to the car, and switches
 * them on and off per side; update advances every registered pair.
 */
package com.bridero.speed.road;

import com.bridero.speed.effect.EffectSprite;

import java.util.HashMap;

/**
 * 擦墙火花:登记的赛车左右各一个火花精灵。setSide中1为开启,-1为关闭,0为不变。
 */
public final class WallSparks {
	private final GameView3D view;
	private final HashMap<Car, EffectSprite[]> sparks = new HashMap<>();

	WallSparks(GameView3D view) {
		this.view = view;
	}

	void register(Car car) {
		EffectSprite[] pair = new EffectSprite[2];
		for (int i = 0; i < 2; i++) {
			// The first sprite is offset -1 on x and the second +1, both with the same -0.5 on y.
			pair[i] = new EffectSprite(1.5f, 1.5f, i == 0 ? -1.0f : 1.0f, -0.5f, 0.0f);
			pair[i].loadTexture("effect_clash_fense.png");
			// As children, the sparks follow the car; they are also added to the world so they get
			// drawn.
			car.addChild(pair[i]);
			view.getWorld().addObject(pair[i]);
		}
		sparks.put(car, pair);
	}

	void setSide(Car car, int left, int right) {
		EffectSprite[] pair = sparks.get(car);
		// Cars that were never registered are ignored.
		if (pair != null) {
			setSpark(pair[0], left);
			setSpark(pair[1], right);
		}
	}

	private static void setSpark(EffectSprite spark, int state) {
		// Showing a spark only when it is hidden keeps a spark that is already playing from
		// restarting.
		if (state == 1 && !spark.getVisibility()) {
			spark.show();
		} else if (state == -1) {
			spark.stop();
		}
	}

	void update(float dt) {
		for (EffectSprite[] pair : sparks.values()) {
			pair[0].update(dt);
			pair[1].update(dt);
		}
	}
}
