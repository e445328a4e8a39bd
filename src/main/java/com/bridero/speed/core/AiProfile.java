/*
 * Builds AI setups per level from a fixed table. Each row gives a tier and the opponents' car ids,
 * and find turns a row into a Pace plus one DriverProfile per car. The tier picks the speed factor
 * and, through driver, which extra behaviours the opponents get; a negative id yields a
 * ScriptedOpponent instead. Every call builds new objects.
 */
package com.bridero.speed.core;

/**
 * 关卡 AI 配置: 出场方式与对手车手 (每关一份, 见 find). 没有配置的关卡使用默认值.
 */
public final class AiProfile {
	/** 出场方式: orderMode 1 按顺序取对手; count 为比赛中的奖励点数 (不超过 20). */
	public static final class Pace {
		public final int orderMode;
		public final int count;

		Pace(int orderMode, int count) {
			this.orderMode = orderMode;
			this.count = count;
		}
	}

	public static final Pace defaultPace = new Pace(0, 5);
	/** 落后时每秒氮气进度 10, 领先时 5. */
	public static final DriverProfile defaultDrivers = new DriverProfile(1.0f, 10.0f, 5.0f);

	private final Pace pace;
	private final DriverProfile[] drivers;

	private AiProfile(Pace pace, DriverProfile[] drivers) {
		this.pace = pace;
		this.drivers = drivers;
	}

	/**
	 * 每关一行: {车手等级, 对手赛车 carId (从 1 起)...}; 负的 carId 为该车的幽灵赛车 (计时赛, 所选赛车约在目标时间完赛).
	 * 等级 0 低, 1 中, 2 高, 3 超高; 行数与 LevelManager 的主线关卡相同, 对手数与其 opponentCount 相同.
	 */
	private static final int[][] levels = {
			{0, 2}, {0, 1, 2}, {1, -2, 1}, {1, 1, 2, 1, 2}, {2, 2, 3, 2, 3},
			{1, 3, 2}, {1, -4, 2, 3}, {2, 3, 4, 3, 4}, {1, 4, 3}, {2, 3, 4, 4, 5},
			{2, -1, 4, 5}, {2, 4, 5, 4, 5}, {1, 4, 5, 5, 4}, {1, 5, 4, 5, 4}, {2, 5, 6, 5, 6},
			{2, 5, 6, 6, 5}, {3, 6, 5, 6, 6}, {3, -3, 6, 5}, {3, 6, 6, 6, 6}, {1, 4, 5, 6, 3}};

	/** 各等级的车速系数. */
	private static final float[] speedFactors = {0.9f, 0.95f, 1.0f, 1.05f};

	/** type 0 主线关卡, 1 额外关卡 (金币关卡, 没有对手); 超出范围返回 null. */
	public static AiProfile find(int type, int levelIndex) {
		if (type == 1 && levelIndex == 0) {
			// This is the only type 1 index with a setup: ordered mode, count 0 and no drivers.
			// Every other type 1 index falls through to null.
			return new AiProfile(new Pace(1, 0), new DriverProfile[0]);
		}
		if (type != 0 || levelIndex < 0 || levelIndex >= levels.length) {
			return null;
		}
		int[] row = levels[levelIndex];
		int tier = row[0];
		DriverProfile[] drivers = new DriverProfile[row.length - 1];
		for (int i = 0; i < drivers.length; i++) {
			drivers[i] = driver(tier, row[i + 1]);
		}
		// count grows by 2 per tier, so tier 0 gives 3 and tier 3 gives 9. Row {1, -2, 1} gives a
		// ghost of car 2 and car 1, both at factor 0.95, with count 5.
		return new AiProfile(new Pace(1, 3 + 2 * tier), drivers);
	}

	/** 幽灵赛车只按固定车速行驶, 不用氮气和其他行为; 普通车手随等级增加行为. */
	private static DriverProfile driver(int tier, int carId) {
		if (carId < 0) {
			ScriptedOpponent ghost = new ScriptedOpponent();
			ghost.carId = -carId;
			// The tier must be 0 to 3 to index speedFactors.
			ghost.speedFactor = speedFactors[tier];
			return ghost;
		}
		// Every normal driver gets reverse rate 10 and forward rate 5. Through
		// DriverProfile.update, an opponent behind the player therefore charges nitro twice as
		// fast as one ahead.
		DriverProfile d = new DriverProfile(carId, speedFactors[tier], 10.0f, 5.0f, true, 1.2f, 3.0f, 1.0f);
		if (tier == 1) {
			// 领先玩家 200 以上减速, 落后 200 以上加速
			d.paceControl = true;
			d.paceAheadDistance = 200.0f;
			d.paceAheadFactor = 0.9f;
			d.paceBehindDistance = -200.0f;
			d.paceBehindFactor = 1.05f;
		} else if (tier >= 2) {
			d.rubberBand = true;
			d.rubberBandBehindDistance = -100.0f;
			d.rubberBandBehindFactor = 1.1f;
			d.rubberBandAheadDistance = 100.0f;
			d.rubberBandAheadFactor = 0.95f;
			// 终点前 600 内冲刺, 300 内全力
			d.finishSpurt = true;
			d.finishNearDistance = 300.0f;
			d.finishNearFactor = 1.15f;
			d.finishFarDistance = 600.0f;
			d.finishFarFactor = 1.05f;
			// 在玩家前方 30 内时, 每 2 秒挡一次, 最多 3 次
			d.blockPlayer = true;
			d.blockRange = 30.0f;
			d.blockMaxCount = 3;
			d.blockInterval = 2.0f;
			d.seekItems = tier == 3;
		}
		return d;
	}

	public final Pace getPace() {
		return pace;
	}

	public final DriverProfile[] getDrivers() {
		return drivers;
	}
}
