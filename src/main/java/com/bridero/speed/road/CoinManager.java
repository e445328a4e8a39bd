/*
 * Lays out coins along the track from a preset table and keeps each coin's layout slot in a
 * parallel list. Each frame the magnet pulls nearby coins toward the bound car, and coins are
 * collected on contact. setPreset builds the coins once and calls reset, which puts every coin
 * back in its slot and shows it; track and collectCoins then run for each car.
 */
package com.bridero.speed.road;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;

import speedbase.android.realbotou.com.RoadInfo;
import speedbase.android.realbotou.com.WayPoint;

/**
 * 金币管理:按布局沿赛道摆放金币,吸铁石生效时把前方金币吸向赛车,并结算赛车碰到的金币。
 */
public final class CoinManager {
	// 按关卡的coinLayout(1或2)取布局;每行:{起点占一圈的比例, 间距, 枚数, 横向位置(乘以路面半宽), 大小等级0..2}
	static final float[][][] presets = { {},
			{ { 0.08f, 10, 10, -0.4f, 0 }, { 0.30f, 10, 10, 0.4f, 0 }, { 0.50f, 20, 4, 0.0f, 1 }, { 0.75f, 0, 1, 0.0f, 2 } },
			{ { 0.05f, 8, 15, 0.0f, 0 }, { 0.25f, 8, 15, -0.5f, 0 }, { 0.45f, 8, 15, 0.5f, 0 }, { 0.65f, 20, 5, 0.0f, 1 },
					{ 0.85f, 0, 1, 0.0f, 2 } } };
	private static final float MAGNET_RANGE = 60.0f;// 吸铁石吸取前方金币的距离
	private final GameView3D view;
	private final Object3D coinModel;
	private final ArrayList<Follower> coins = new ArrayList<>();
	/**
	 * Index i matches coins.get(i); both reset and track rely on this pairing.
	 */
	private final ArrayList<float[]> places = new ArrayList<>();// 每枚金币的{圈内距离, 横向位置, 等级}
	/**
	 * Only this car's magnet pulls coins; for other cars the coins are just updated.
	 */
	private Car boundCar;

	CoinManager(GameView3D view) {
		this.view = view;
		// 金币:竖立的菱形面片
		coinModel = new Object3D(2);
		SimpleVector top = new SimpleVector(0, -0.5f, 0), bottom = new SimpleVector(0, 0.5f, 0);
		SimpleVector left = new SimpleVector(-0.5f, 0, 0), right = new SimpleVector(0.5f, 0, 0);
		coinModel.addTriangle(top, 0.5f, 0, left, 0, 0.5f, bottom, 0.5f, 1);
		coinModel.addTriangle(top, 0.5f, 0, bottom, 0.5f, 1, right, 1, 0.5f);
		coinModel.setCulling(false);
		coinModel.build();
	}

	void setPreset(float[][] preset) {
		RoadInfo road = view.getRoad();
		for (float[] row : preset) {
			for (int i = 0; i < row[2]; i++) {
				// Positions wrap past the end of the lap. With fullDistance 1000, row {0.08, 10,
				// 10, -0.4, 0} places ten coins at 80, 90 … 170, while a start of 0.95 with
				// spacing 30 gives 950, 980, then 10.
				float distance = (row[0] * road.fullDistance + i * row[1]) % road.fullDistance;
				places.add(new float[] { distance, row[3] * road.roadHalfWidth, row[4] });
				// The coin gets the unscaled lane fraction, while places stores the lateral offset
				// in world units.
				Follower coin = new Follower(this, coinModel, row[3], distance, (int) row[4], view.getGameMode());
				coins.add(coin);
				view.getWorld().addObject(coin.model);
			}
		}
		// Places and shows every newly built coin.
		reset();
	}

	// 所有金币复位到布局位置
	void reset() {
		RoadInfo road = view.getRoad();
		for (int i = 0; i < coins.size(); i++) {
			Follower coin = coins.get(i);
			float[] place = places.get(i);
			coin.setup(coin.laneX, place[0], (int) place[2], view.getGameMode());
			WayPoint wp = road.getLastWayPoint(place[0]);
			SimpleVector p = wp.posAside(road.getForward(place[0]), place[1]);
			// Turns the coin across the road and raises it by the offset that Follower.offsetTable
			// gives for its size level.
			Follower.place(coin, -wp.angleH + 1.5707964f, p.x, p.y - 1.0f + Follower.offsetTable[(int) place[2]], p.z);
			// Collected coins were hidden; only reset brings them back.
			coin.model.setVisibility(true);
		}
	}

	void bind(Car car) {
		boundCar = car;
	}

	// 吸铁石(magnetActive)期间吸取赛车前方的金币
	void track(Car car) {
		for (int i = 0; i < coins.size(); i++) {
			Follower coin = coins.get(i);
			// Collected coins are skipped until the next reset.
			if (!coin.model.getVisibility()) {
				continue;
			}
			if (car == boundCar && car.magnetActive && !coin.active) {
				// Distance ahead along the lap, wrapped: with the car at 990, a coin at 20 and a
				// lap of 1000, (20 − 990 + 1000) % 1000 = 30, which is inside the range of 60.
				float ahead = (places.get(i)[0] - car.roadPosition + view.getRoad().fullDistance) % view.getRoad().fullDistance;
				if (ahead < MAGNET_RANGE) {
					// Coins that are already active are not activated again.
					Follower.activate(coin);
				}
			}
			coin.update(car);
		}
	}

	// 收取赛车碰到的金币,返回分值合计
	int collectCoins(Car car) {
		int total = 0;
		for (Follower coin : coins) {
			// Each coin is counted only once, because hiding it excludes it from later checks.
			if (coin.model.getVisibility() && coin.isNear(car)) {
				coin.model.setVisibility(false);
				total += (int) coin.points;
			}
		}
		return total;
	}
}
