/*
 * Describes one level: the map, title, laps, mode and goals fixed at construction, plus stage
 * zones, items, script and AI opponents filled in afterwards. setProfile stores the AI pace
 * together with its drivers so that both come from the same setup.
 */
package com.bridero.speed.car;

import com.bridero.speed.core.AiProfile;
import com.bridero.speed.core.DriverProfile;
import com.bridero.speed.core.EventDispatcher;

import java.util.ArrayList;

/**
 * 关卡数据.
 */
public final class LevelInfo {
	/** 赛段设置: 对手的减速区 {起点, 终点, 系数} 与玩家氮气时长 (不大于 0 时用赛车的值). */
	public static final class Stage {
		public ArrayList speedZones;
		public float nosDuration;
	}

	/** 1 时预载模糊贴图; 没有关卡带模糊贴图. */
	public final int blurMode = 0;
	/** 金币布局 (CoinManager.presets 的下标), -1 为无. */
	public final int coinLayout;
	public final String mapName;
	public final String title;
	/** 场景预览图, 如 "preview_city.png". */
	public final String sceneName;
	/** 地图数据文件, assets/ 下. */
	public final String mapFile;
	public final int laps;
	/** 0 剧情关卡, 1 金币关卡. */
	public final int type;
	/** 0 竞速, 1 淘汰, 2 计时, 4 金币. */
	public final int mode;
	/** 需要达到的名次. */
	public final int rankGoal;
	/** 目标时间, 秒. */
	public final float goal;
	/**
	 * Read through opponentCount(); nothing here checks it against the length of the opponents
	 * array that setProfile stores.
	 */
	private final int opponentCount;
	public final Stage stage = new Stage();
	public ArrayList items;
	public EventDispatcher script;
	public DriverProfile[] opponents;
	public AiProfile.Pace spawn;

	public LevelInfo(int coinLayout, String mapName, String title, String sceneName, String roadPreview, int laps,
			int type, int mode, int rankGoal, float goal, int opponentCount) {
		this.coinLayout = coinLayout;
		this.mapName = mapName;
		this.title = title;
		this.sceneName = sceneName;
		// The path is built from the map name, so mapName city gives map/city.map.
		this.mapFile = "map/" + mapName + ".map";
		this.laps = laps;
		this.type = type;
		this.mode = mode;
		this.rankGoal = rankGoal;
		this.goal = goal;
		this.opponentCount = opponentCount;
	}

	public final int opponentCount() {
		return opponentCount;
	}

	public final void setProfile(AiProfile.Pace pace, DriverProfile[] drivers) {
		this.spawn = pace;
		this.opponents = drivers;
	}
}
