package com.bridero.speed.core;

/**
 * 关卡 AI 配置: 出场方式与对手车手. 没有配置的关卡使用默认值.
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

	/** type 0 主线关卡, 1 额外关卡; 尚无按关卡的配置, 返回 null. */
	public static AiProfile find(int type, int levelIndex) {
		return null;
	}

	public final Pace getPace() {
		return pace;
	}

	public final DriverProfile[] getDrivers() {
		return drivers;
	}
}
