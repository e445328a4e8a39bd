/*
 * Tracks career counters and play time in a lazily made singleton stored in the default shared
 * preferences, and turns them into nine staged achievements. Event methods bump a counter and save
 * at once, while resume and pause bracket the play time. refresh copies minutes or counters into
 * each Achievement's progress, and the claim and query methods refresh first so they compare
 * current totals against the thresholds. noticed remembers how many claimable stages were last
 * announced.
 */
package com.bridero.speed.data;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.bridero.speed.car.CarInfo;
import com.bridero.speed.car.Achievement;
import com.bridero.speed.core.Utils;

/**
 * 成就与生涯记录: 游戏时间, 各项计数, 九项成就的领取, 积分与玩家名称.
 */
public final class AchievementManager {
	/** 计数下标, 与成就序号相同 (0 游戏时间由计时得出). */
	private static final int WINS = 1, RECORDS = 2, GOLD = 3, CARS = 4, UPGRADES = 5, ITEMS = 6,
			ACTIVATED = 7, VIP = 8, FINISHED = 9;

	private static final int[][] THRESHOLDS = { { 30, 120, 600 }, { 5, 20, 50 }, { 3, 10, 30 },
			{ 100000, 1000000, 5000000 }, { 1, 3, 6 }, { 1, 3, 7 }, { 10, 50, 200 }, { 1 }, { 1 } };
	/**
	 * Covers achievements 0 to 6 only; 7 and 8 take fixed texts before UNITS is read, so no index
	 * runs past its end.
	 */
	private static final String[] UNITS = { "分钟", "场胜利", "次纪录", "金币", "辆赛车", "辆改装", "次道具" };
	private static final int[][] REWARDS = { { 10000, 10 }, { 30000, 20 }, { 50000, 30 } };

	private static AchievementManager instance = null;

	private final Achievement[] achievements = new Achievement[9];
	private final int[] counts = new int[10];
	private long playMillis;
	/**
	 * -1 means the clock is stopped; any other value is the elapsedRealtime at which counting
	 * began.
	 */
	private long resumedAt = -1;
	private int score;
	private int noticed;
	private String playerName = "";

	private AchievementManager() {
		for (int i = 0; i < achievements.length; i++) {
			int[] t = THRESHOLDS[i];
			String[] texts = new String[t.length];
			for (int s = 0; s < t.length; s++) {
				texts[s] = i == ACTIVATED ? "激活游戏" : i == VIP ? "开通至尊VIP" : t[s] + UNITS[i];
			}
			int[][] rewards = new int[t.length][];
			for (int s = 0; s < t.length; s++) {
				// Stage s of a three-stage achievement gets REWARDS[s]; the one-stage achievements
				// 7 and 8 get the top pair {50000, 30}.
				rewards[s] = REWARDS[t.length == 1 ? 2 : s];
			}
			achievements[i] = new Achievement(t, rewards, texts, "achieve/achieve_reach.png");
		}
		SharedPreferences pref = prefs();
		for (int i = 0; i < counts.length; i++) {
			counts[i] = pref.getInt("achieve_count_" + i, 0);
		}
		for (int i = 0; i < achievements.length; i++) {
			achievements[i].levelCount = pref.getInt("achieve_claimed_" + i, 0);
		}
		playMillis = pref.getLong("achieve_play_time", 0);
		score = pref.getInt("achieve_score", 0);
		noticed = pref.getInt("achieve_noticed", 0);
		String name = pref.getString("achieve_player_name", "");
		if (name.length() > 0) {
			playerName = name;
		}
		refresh();
	}

	public static AchievementManager getInstance() {
		if (instance == null) {
			instance = new AchievementManager();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Utils.getActivity());
	}

	private void save() {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < counts.length; i++) {
			editor.putInt("achieve_count_" + i, counts[i]);
		}
		for (int i = 0; i < achievements.length; i++) {
			editor.putInt("achieve_claimed_" + i, achievements[i].levelCount);
		}
		editor.putLong("achieve_play_time", playMillis);
		editor.putInt("achieve_score", score);
		editor.putInt("achieve_noticed", noticed);
		editor.putString("achieve_player_name", playerName);
		editor.apply();
	}

	private void add(int counter, int amount) {
		counts[counter] += amount;
		save();
	}

	/** 开始计时. */
	public final void resume() {
		// Repeated calls keep the first start time, so no stretch is counted twice.
		if (resumedAt < 0) {
			resumedAt = SystemClock.elapsedRealtime();
		}
	}

	/** 停止计时并累计游戏时间. */
	public final void pause() {
		if (resumedAt >= 0) {
			playMillis += SystemClock.elapsedRealtime() - resumedAt;
			resumedAt = -1;
			save();
		}
	}

	public final void onGoldAdded(int gold) {
		add(GOLD, gold);
	}

	public final void onItemUsed() {
		add(ITEMS, 1);
	}

	public final void onStarterGiftClaimed() {
		counts[ACTIVATED] = 1;
		save();
	}

	public final void onVipOpened() {
		counts[VIP] = 1;
		save();
	}

	public final void onCarUnlocked() {
		add(CARS, 1);
	}

	public final void onCarUpgraded() {
		add(UPGRADES, 1);
	}

	public final void onRecordBroken() {
		add(RECORDS, 1);
	}

	public final void onRaceFinished() {
		add(FINISHED, 1);
	}

	public final void onRaceWon() {
		add(WINS, 1);
	}

	private int playMinutes() {
		long millis = playMillis + (resumedAt >= 0 ? SystemClock.elapsedRealtime() - resumedAt : 0);
		// Adds the running stretch without saving it; integer division drops the seconds, so
		// 119999 ms counts as 1 minute.
		return (int) (millis / 60000);
	}

	/** 重算各成就的进度. */
	public final void refresh() {
		for (int i = 0; i < achievements.length; i++) {
			// Index 0 uses minutes and every other index uses the counter with the same index, so
			// counts[9] feeds no achievement.
			achievements[i].progress = i == 0 ? playMinutes() : counts[i];
		}
	}

	public final Achievement getAchievement(int index) {
		return achievements[index];
	}

	/** 领取成就当前阶段: stage 记下所领阶段, 积分计入. */
	public final void claim(int index) {
		refresh();
		Achievement a = achievements[index];
		// Only the next stage can be claimed, one per call; two stages reached at once need two
		// calls.
		if (a.levelCount < a.thresholds.length && a.progress >= a.thresholds[a.levelCount]) {
			a.stage = a.levelCount;
			a.levelCount++;
			// Only the second value of the pair, the points, is added to score here.
			score += a.rewards[a.stage][1];
			// Lowering noticed keeps it at or below the new count. With 3 noticed and 3 claimable,
			// a claim leaves 2 and 2, so one newly reached stage makes 3 > 2 and raises a notice.
			noticed = Math.min(noticed, getCount());
			save();
		}
	}

	/** 可领取的阶段数. */
	public final int getCount() {
		refresh();
		int count = 0;
		for (int i = 0; i < achievements.length; i++) {
			Achievement a = achievements[i];
			// Counts every stage reached beyond the claimed ones: 130 minutes with nothing claimed
			// and targets 30, 120 and 600 counts 2.
			for (int s = a.levelCount; s < a.thresholds.length && a.progress >= a.thresholds[s]; s++) {
				count++;
			}
		}
		return count;
	}

	/** 是否有未提示过的新成就; 提示一次后为假. */
	public final boolean hasPendingNotice() {
		int count = getCount();
		if (count > noticed) {
			noticed = count;
			save();
			return true;
		}
		return false;
	}

	/** 第一个可领取的成就, 没有时为 -1. */
	public final int getFirstClaimable() {
		refresh();
		for (int i = 0; i < achievements.length; i++) {
			Achievement a = achievements[i];
			if (a.levelCount < a.thresholds.length && a.progress >= a.thresholds[a.levelCount]) {
				return i;
			}
		}
		return -1;
	}

	/** 已展示该成就的提示. */
	public final void markNoticeShown(int index) {
		if (index >= 0) {
			// Unlike claim, this only ever raises noticed, so the stages counted now are not
			// announced again.
			noticed = Math.max(noticed, getCount());
			save();
		}
	}

	/** 生涯统计 0..7: 分钟, 完成比赛, 胜率, 破纪录, 金币(万), 获得赛车, 改装赛车, 使用道具. */
	public final CarInfo loadCarInfo(int index) {
		switch (index) {
		case 0:
			return new CarInfo(playMinutes());
		case 1:
			return new CarInfo(counts[FINISHED]);
		case 2:
			// Gives an integer percentage: 3 wins out of 7 finished races gives 42, and no
			// finished races gives 0 instead of dividing by zero.
			return new CarInfo(counts[FINISHED] > 0 ? counts[WINS] * 100 / counts[FINISHED] : 0);
		case 4:
			return new CarInfo(counts[GOLD] / 10000);
		default:
			// Indexes 3, 5, 6 and 7 read counters 2, 4, 5 and 6: records, cars, upgrades and
			// items.
			return new CarInfo(counts[index - 1]);
		}
	}

	public final int getScore() {
		return score;
	}

	/** 未设置时为 "". */
	public final String getPlayerName() {
		return playerName;
	}

	public final void setPlayerName(String name) {
		playerName = name.length() > 0 ? name : "";
		save();
	}
}
