/*
 * Moves missiles forward along the track at a fixed speed and checks each step against every car.
 * A missile is removed on its first hit or once it has flown its full range. spawn creates the
 * sprite and places it; update advances, tests and re-places each live missile.
 */
package com.bridero.speed.scene;

import com.bridero.speed.effect.EffectSprite;
import com.bridero.speed.road.Car;
import com.bridero.speed.road.GameView3D;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.Iterator;

import speedbase.android.realbotou.com.RoadInfo;
import speedbase.android.realbotou.com.WayPoint;

/**
 * 导弹:从发射点沿赛道向前飞行,击中途经的第一辆赛车(发射者除外;发射者为null时为身后的随机来袭)。
 */
public final class MissileManager {
	private static final float SPEED = 200.0f;// 每秒飞行距离
	private static final float RANGE = 600.0f;// 最远飞行距离
	private static final float HIT_LENGTH = 3.0f, HIT_WIDTH = 2.5f;
	private final GameView3D view;
	private final ArrayList<Missile> missiles = new ArrayList<>();

	private static final class Missile {
		/**
		 * distance is measured along the whole track, while travelled counts only this missile's
		 * flight and is capped by RANGE.
		 */
		float distance, lateral, travelled;
		Car source;
		EffectSprite sprite;
	}

	public MissileManager(GameView3D view) {
		this.view = view;
	}

	// distance为绝对赛道距离,lateral与赛车的lateralOffset同向
	public void spawn(float distance, float lateral, Car source) {
		Missile m = new Missile();
		m.distance = distance;
		m.lateral = lateral;
		m.source = source;
		m.sprite = new EffectSprite(1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
		m.sprite.loadTexture("effect_bomb.png", 2, 4);
		m.sprite.show();
		view.getWorld().addObject(m.sprite);
		missiles.add(m);
		place(m);
	}

	public void update(float dt) {
		// The iterator allows finished missiles to be removed during the loop.
		for (Iterator<Missile> it = missiles.iterator(); it.hasNext();) {
			Missile m = it.next();
			float from = m.distance;
			float step = SPEED * dt;
			m.distance += step;
			m.travelled += step;
			Car hit = null;
			for (Object o : view.cars) {
				Car car = (Car) o;
				// The hit window covers the whole distance swept this frame plus HIT_LENGTH at
				// both ends. At 200 per second a 0.05 s frame tests 10 units plus the margins, so
				// a car that lies between two frame positions is not skipped.
				if (car != m.source && car.absDistance >= from - HIT_LENGTH && car.absDistance <= m.distance + HIT_LENGTH
						&& Math.abs(car.lateralOffset - m.lateral) <= HIT_WIDTH) {
					// The first matching car in view.cars order is hit, which is not necessarily
					// the nearest one.
					hit = car;
					break;
				}
			}
			// At 200 units per second, the 600-unit range gives a missile at most 3 seconds of
			// flight.
			if (hit != null || m.travelled >= RANGE) {
				if (hit != null) {
					hit.onMissileHit();
				}
				m.sprite.stop();
				it.remove();
			} else {
				place(m);
			}
		}
	}

	private void place(Missile m) {
		RoadInfo road = view.getRoad();
		WayPoint wp = road.getLastWayPoint(m.distance);
		// The lateral offset is negated when it is turned into a world offset beside the waypoint.
		SimpleVector p = wp.posAside(road.getForward(m.distance), -m.lateral);
		// The translation is cleared first so each call sets an absolute position.
		m.sprite.clearTranslation();
		m.sprite.translate(p.x, p.y - 0.5f, p.z);
	}
}
