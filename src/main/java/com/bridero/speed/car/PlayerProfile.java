/*
 * Keeps one in-memory player profile, created lazily by getInstance, and mirrors it to the app's
 * default SharedPreferences. load reads every key with a fallback default. save writes the keys
 * back through one editor that it passes to several save helpers; each helper can also commit on
 * its own when given null. Gold and the three power-item counts are stored encoded, and each is
 * paired with a check field kept at count minus 13. The add methods move both values together, and
 * the savers skip any count whose pair no longer matches. Static helpers build a device id, an
 * operator code and a semicolon-separated query string.
 */
package com.bridero.speed.car;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridero.speed.core.Utils;
import com.bridero.speed.data.AchievementManager;

import java.util.UUID;

/**
 * 玩家档案.
 */
public final class PlayerProfile {

	/** 已玩次数. */
	public int playCount = 0;

	/** 金币数. */
	private int gold = 0;
	
	/**
	 * Each check field shadows its counter as counter minus 13. Adders change both together, and
	 * saveStats and savePowerItems write a counter only while that relation holds.
	 */
	private int goldCheck;
	private int gasCheck;
	private int missileCheck;
	private int lightningCheck;

	/** 系统时间. */
	public long systemDate = 0;

	/** 每日专享奖励计数. */
	public int dailyRewards = 0;

	/** 是否已重新开始. */
	public boolean wasReset = false;

	/** 是否已更新显示. */
	public boolean needsRefresh = false;

	/** 金币游戏门票. */
	public int goldgameTickets = 0;

	/** 是否首次游戏. */
	public boolean goldgameFirst = true;

	/** 当前关卡. */
	public int levelProgress = 0;

	/** 最后一个排名奖励. */
	public int awardProcess = 0;

	/** 最后一个游戏关卡. */
	public int lastPlayed = 0;

	/** 关卡最佳时间. */
	public float[] bestTimes = new float[20];

	/**
	 * 获取指定关卡的最佳排名
	 * @param index
	 * @return 排名
	 */
	public final int getBestRank(int index) {
		// index must be 0 to 19 or the array access throws; a level with no stored rank reads -1,
		// the default set by both the constructor and load.
		return bestRanks[index];
	}

	/** 关卡最佳排名. */
	public int[] bestRanks = new int[20];

	/** 汽车状态. */
	public CarState[] cars = new CarState[7];

	/** 关卡状态. */
	public LevelState[] levels = new LevelState[20];

	/** 当前选择车型. */
	public int carIndex = 0;

	/** 道具. */
	private int missiles = 0;
	private int lightningItems = 0;
	private int gasItems = 0;
	
	/** 声音开关. */
	public boolean musicOn = true;

	/** 音效开关. */
	public boolean soundOn = true;

	/** 操作方式. */
	public boolean controlMode = true;

	/** 新手指导 - 金币模式. */
	public int guideGoldMode = 0;

	/** 新手指导 - 汽车升级. */
	public int guideCarUpgrade = 0;

	/** 新手指导 - 成就系统. */
	public int guideAchievement = 0;

	/** 新手指导 - VIP. */
	public int guideVipBasic = 0;

	/** 新手指导 - VIP. */
	public int guideVipAdvance = 0;

	/** 新手指导 - 全局排名. */
	public int guideGlobalRank = 0;

	/** 新手指导 - 签到领奖. */
	public int guideLoginAward = 0;

	/** 是否首次点击退出. */
	public boolean firstClickedExit = true;

	/** 是否首次购买金币. */
	public boolean firstPurchaseGold = false;

	/** 购买项目状态及VIP等级. */
	private int vipLevel = 0;
	public boolean carsParcelPurchased;
	public boolean showCarParcel;
	public boolean openingStory = false;
	public boolean lastPlayedResult = false;

	public int reservedCounter = 0;

	/** 激活密钥. */
	public int activationFlags = 4096;

	/** Startup feature flags */
	private static int featureFlags = 16;

	/**
	 * Each accessor tests one bit of featureFlags. featureFlags is private and assigned only at
	 * its declaration, to 16, so of these only isFlag16Set returns true.
	 */
	public static boolean isFlag1Set() {
		return (featureFlags & 1) == 1;
	}

	public static boolean isFlag32Set() {
		return (featureFlags & 32) == 32;
	}

	public static boolean isFlag4Set() {
		return (featureFlags & 4) == 4;
	}

	public static boolean isFlag16Set() {
		return (featureFlags & 16) == 16;
	}

	public static boolean isFlag128Set() {
		return (featureFlags & 128) == 128;
	}

	public static boolean isFlag256Set() {
		return (featureFlags & 256) == 256;
	}

	/** 玩家档案单实例. */
	private static PlayerProfile instance = null;

	/** 构造函数. */
	private PlayerProfile() {
		// Runs only through getInstance; it fills all 20 level slots and all 7 car slots so that
		// load and the savers can index them without null checks.
		int i;

		// 设置关卡状态.
		for (i = 0; i < 20; ++i) {
			// -1 marks a level with no recorded time or rank; load uses the same default when a
			// key is missing.
			this.bestTimes[i] = -1;
			this.bestRanks[i] = -1;
			this.levels[i] = new LevelState(this);
		}
		// Only index 1 starts locked here; load later overwrites every level flag from preferences
		// and then forces index 0 to false.
		this.levels[1].unlocked = false;

		// 设置汽车状态.
		this.cars[0] = new CarState(this);
		this.cars[1] = new CarState(this);
		this.cars[2] = new CarState(this);
		this.cars[3] = new CarState(this);
		this.cars[4] = new CarState(this);
		this.cars[5] = new CarState(this);
		this.cars[6] = new CarState(this);
		// Only car 0 starts with available false, the state resolveCarIndex searches for and
		// claimNewPlayerBonus also gives to car 1.
		this.cars[0].available = false;
	}

	private static final String[] bestTimeKeys = new String[20];

	static {
		for (int i = 0; i < 20; ++i) {
			// Keys are zero-padded to two digits, so index 7 gives best07; they are built once so
			// that load and saveBests use identical keys.
			bestTimeKeys[i] = String.format("best%02d", i);
		}

	}

	private static final String[] bestRankKeys = new String[20];

	static {
		for (int i = 0; i < 20; ++i) {
			bestRankKeys[i] = String.format("bestrank%02d", i);
		}

	}

	/** 加载配置文件. */
	public final void load() {
		// Must run after the constructor has filled cars and levels; every missing key falls back
		// to the default given in its get call, so a fresh install reads those defaults.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity());
		this.playCount = pref.getInt("profile_playcount", 0);
		// Gold is stored encoded; when the key is missing, the default is run through
		// Utils.decodeValue just like a stored value.
		this.gold = pref.getInt("profile_gold", 19880723);
		this.gold = Utils.decodeValue(this.gold);
		// Re-derives goldCheck from the decoded gold. If gold decoded below 13, both values are
		// raised by 13 and the 13 is reported to achievements; for example, decoded 5 gives a
		// check of -8, which becomes gold 18 with check 5.
		this.goldCheck = gold - 13;
		if (this.goldCheck < 0) {
			this.gold += 13;
			this.goldCheck += 13;
			AchievementManager.getInstance().onGoldAdded(13);
		}

		this.activationFlags = pref.getInt("profile_activation", 4096);

		this.levelProgress = pref.getInt("level_progress", 0);
		this.awardProcess = pref.getInt("award_process", 0);
		this.lastPlayed = pref.getInt("last_played", 0);
		for (int i = 0; i < 7; ++i) {
			CarState carState = this.cars[i];

			// Each car is stored as "available,purchased", and a missing key keeps the constructor
			// defaults; a stored string needs a comma, because splits[1] is read.
			String carString = pref.getString(String.format("car%02d", i), null);
			if (carString != null) {
				String[] splits = carString.split(",");

				carState.available = Boolean.parseBoolean(splits[0]);
				carState.purchased = Boolean.parseBoolean(splits[1]);
			}
		}

		this.musicOn = pref.getBoolean("music", true);
		this.soundOn = pref.getBoolean("sound", true);
		this.controlMode = pref.getBoolean("control", true);

		this.systemDate = pref.getLong("system_date", 0);
		this.dailyRewards = pref.getInt("daily_rewards", 0);
		this.goldgameTickets = pref.getInt("goldgame_tickets", 0);
		this.goldgameFirst = pref.getBoolean("goldgame_first", true);

		this.carIndex = pref.getInt("car_index", 0);
		// Item counts are stored encoded like gold, and they go through the same decode and
		// under-13 raise below, but without an achievement call.
		this.missiles = pref.getInt("power_item_missile", 19880723);
		this.lightningItems = pref.getInt("power_item_lightning", 19880723);
		this.gasItems = pref.getInt("power_item_gas", 19880723);
		
		this.gasItems = Utils.decodeValue(this.gasItems);
		this.gasCheck = this.gasItems - 13;
		if (this.gasCheck < 0) {
			this.gasItems += 13;
			this.gasCheck += 13;
		}
		this.missiles = Utils.decodeValue(this.missiles);
		this.missileCheck = this.missiles - 13;
		if (this.missileCheck < 0) {
			this.missiles += 13;
			this.missileCheck += 13;
		}
		this.lightningItems = Utils.decodeValue(this.lightningItems);
		this.lightningCheck = this.lightningItems - 13;
		if (this.lightningCheck < 0) {
			this.lightningItems += 13;
			this.lightningCheck += 13;
		}

		this.guideGoldMode = pref.getInt("guide_feature_gold_mode", 0);
		this.guideCarUpgrade = pref.getInt("guide_feature_car_upgrade", 0);
		this.guideVipBasic = pref.getInt("guide_feature_vip_basic", 0);
		this.guideVipAdvance = pref.getInt("guide_feature_vip_advance", 0);
		this.guideAchievement = pref.getInt("guide_feature_achievement", 0);
		this.guideGlobalRank = pref.getInt("guide_feature_global_rank", 0);
		this.guideLoginAward = pref.getInt("guide_feature_login_award", 0);

		this.vipLevel = pref.getInt("purchase_vip_level", 0);
		this.carsParcelPurchased = pref.getBoolean("purchase_cars_parcel", false);
		this.showCarParcel = pref.getBoolean("show_car_parcel", true);

		this.firstClickedExit = pref.getBoolean("first_clicked_exit", true);
		this.firstPurchaseGold = pref.getBoolean("first_purchase_gold", false);

		this.openingStory = pref.getBoolean("opening_story", false);
		this.lastPlayedResult = pref.getBoolean("last_played_result", false);

		for (int i = 0; i < 20; ++i) {
			this.bestTimes[i] = pref.getFloat(bestTimeKeys[i], -1.0f);
			this.bestRanks[i] = pref.getInt(bestRankKeys[i], -1);
			// A missing level key defaults to unlocked, which overwrites the locked level 1 that
			// the constructor set.
			this.levels[i].unlocked = pref.getBoolean(String.format("level%02d", i), true);
		}

		// 关卡1锁定
		this.levels[0].unlocked = false;

		// Bit 8 sets all three item counts to 50, and bit 2 sets levelProgress to the number of
		// levels held by LevelManager.
		if ((featureFlags & 8) == 8) {
			this.missiles = 50;
			this.lightningItems = 50;
			this.gasItems = 50;
		}
		if ((featureFlags & 2) == 2) {
			this.levelProgress = LevelManager.getInstance().levels.size();
		}
	}

	/** 保存配置文件. */
	public final void save() {
		// Every helper below receives this non-null editor, so none of them commits by itself, and
		// the single commit at the end applies all keys together. first_purchase_gold is not
		// written here, because markFirstPurchaseGold commits it directly.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();

		editor.putInt("version", 1);

		saveStats(editor);
		saveBests(editor);
		editor.putInt("award_process", this.awardProcess);
		saveCars(editor);
		saveSettings(editor);
		editor.putLong("system_date", this.systemDate);
		editor.putInt("daily_rewards", this.dailyRewards);
		saveGoldgame(editor);
		editor.putBoolean("goldgame_first", this.goldgameFirst);
		savePowerItems(editor);
		saveGuide(editor);

		// 立即写入.
		editor.commit();
	}

	/** 保存统计信息. */
	public final void saveStats(SharedPreferences.Editor editor) {
		// This pattern is shared by every save helper: with a null editor it opens its own and
		// commits at the end; otherwise it only queues puts for the caller to commit.
		boolean commitNow = editor == null;
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();
		}

		// 保存参与次数.
		editor.putInt("profile_playcount", this.playCount);
		// Gold is written only while goldCheck equals gold minus 13; gold 100 with check 87 is
		// saved, but if the two have drifted, the stored gold keeps its previous value.
		if (goldCheck == gold - 13) {
			// 保存金币数.
			editor.putInt("profile_gold", Utils.encodeValue(this.gold));
		}

		// 保存激活密钥.
		editor.putInt("profile_activation", this.activationFlags);

		// 保存VIP相关信息.
		editor.putInt("purchase_vip_level", this.vipLevel);
		editor.putBoolean("purchase_cars_parcel", this.carsParcelPurchased);
		editor.putBoolean("show_car_parcel", this.showCarParcel);
		editor.putBoolean("opening_story", this.openingStory);

		if (commitNow) {
			editor.commit();
		}
	}

	/** 保存关卡最佳记录. */
	public final void saveBests(SharedPreferences.Editor editor) {
		boolean commitNow = editor == null;
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();
		}

		int i;

		editor.putInt("level_progress", this.levelProgress);
		editor.putInt("last_played", this.lastPlayed);
		editor.putBoolean("last_played_result", this.lastPlayedResult);

		// The keys match those read in load, so times, ranks and level flags round-trip, except
		// that load always forces level 0 back to false.
		for (i = 0; i < 20; ++i) {
			editor.putFloat(bestTimeKeys[i], this.bestTimes[i]);
			editor.putInt(bestRankKeys[i], this.bestRanks[i]);

			LevelState level = this.levels[i];
			editor.putBoolean(String.format("level%02d", i), level.unlocked);

		}

		if (commitNow) {
			editor.commit();
		}
	}

	/** 保存汽车状态. */
	public final void saveCars(SharedPreferences.Editor editor) {
		boolean commitNow = editor == null;
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();
		}

		for (int i = 0; i < 7; ++i) {
			CarState car = this.cars[i];
			String carw = String.format("car%02d", i);
			// Produces a pair such as "false,true", the comma-separated form that load splits.
			String carr = Boolean.toString(car.available) + "," + Boolean.toString(car.purchased);
			editor.putString(carw, carr);
		}

		editor.putInt("car_index", this.carIndex);

		if (commitNow) {
			editor.commit();
		}
	}

	/**
	 * 保存设置
	 * @param editor
	 */
	public final void saveSettings(SharedPreferences.Editor editor) {
		boolean commitNow = editor == null;
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();
		}

		editor.putBoolean("music", this.musicOn);
		editor.putBoolean("sound", this.soundOn);
		editor.putBoolean("control", this.controlMode);

		if (commitNow) {
			editor.commit();
		}
	}

	/** 保存金币游戏信息. */
	public final void saveGoldgame(SharedPreferences.Editor editor) {
		boolean commitNow = editor == null;
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();
		}

		editor.putInt("goldgame_tickets", this.goldgameTickets);

		if (commitNow) {
			editor.commit();
		}
	}

	/** 保存道具信息. */
	public final void savePowerItems(SharedPreferences.Editor editor) {
		boolean commitNow = editor == null;
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();
		}

		// Each item count is written only when its check field still equals the count minus 13,
		// the same rule saveStats applies to gold.
		if (missileCheck == missiles - 13) {
			editor.putInt("power_item_missile", Utils.encodeValue(this.missiles));
		}
		if (lightningCheck == lightningItems - 13) {
			editor.putInt("power_item_lightning", Utils.encodeValue(this.lightningItems));
		}
		if (gasCheck == gasItems - 13) {
			editor.putInt("power_item_gas", Utils.encodeValue(this.gasItems));
		}

		if (commitNow) {
			editor.commit();
		}
	}

	/** 保存新手指导信息. */
	public final void saveGuide(SharedPreferences.Editor editor) {
		boolean commitNow = editor == null;
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity()).edit();
		}

		editor.putInt("guide_feature_gold_mode", this.guideGoldMode);
		editor.putInt("guide_feature_car_upgrade", this.guideCarUpgrade);
		editor.putInt("guide_feature_vip_basic", this.guideVipBasic);
		editor.putInt("guide_feature_vip_advance", this.guideVipAdvance);
		editor.putInt("guide_feature_achievement", this.guideAchievement);
		editor.putInt("guide_feature_global_rank", this.guideGlobalRank);
		editor.putInt("guide_feature_login_award", this.guideLoginAward);

		if (commitNow) {
			editor.commit();
		}
	}

	/**
	 * Lazily creates the single profile with no synchronization; it does not call load, so stored
	 * values appear only after load runs.
	 */
	public static PlayerProfile getInstance() {
		if (instance == null) {
			instance = new PlayerProfile();
		}
		return instance;
	}

	/**
	 * 增加汽车的金币. 
	 * 
	 * @param gold_
	 *            获得金币量.
	 */
	public final void addGold(int gold_) {
		// Moves gold and goldCheck by the same amount so that saveStats still writes gold; a
		// negative amount spends gold without an achievement call.
		this.gold += gold_;
		this.goldCheck += gold_;
		if (gold_ > 0) {
			AchievementManager.getInstance().onGoldAdded(gold_);
		}
	}

	/** 获取可用车型索引. */
	public final int resolveCarIndex() {
		// If the selected car is available, it scans down from index 6 and returns the highest
		// index whose available flag is false; otherwise, or when none is false, it returns
		// carIndex. For example, with carIndex 3 available and cars 0 and 1 false, it returns 1.
		int val;
		int i;

		val = this.carIndex;
		if (this.cars[this.carIndex].available) {
			for (i = 6; i >= 0; --i) {
				if (!this.cars[i].available) {
					val = i;
					break;
				}
			}
		}
		return val;
	}

	/**
	 * 增加道具 - 漩涡
	 * @param num 增加数目
	 */
	public final void addGas(int num) {
		// A positive num adds stock, while a negative num spends it and counts as an item use for
		// achievements; both fields move so the save check stays valid.
		this.gasItems += num;
		this.gasCheck += num;
		if (num < 0) {
			AchievementManager.getInstance().onItemUsed();
		}
	}

	/**
	 * 增加道具 - 导弹
	 * @param num 增加数目
	 */
	public final void addMissile(int num) {
		// Same pattern as addGas, applied to the missile count.
		this.missiles += num;
		this.missileCheck += num;
		if (num < 0) {
			AchievementManager.getInstance().onItemUsed();
		}
	}

	/**
	 * 增加道具 - 闪电
	 * @param num 增加数目
	 */
	public final void addLightning(int num) {
		// Same pattern as addGas, applied to the lightning count.
		this.lightningItems += num;
		this.lightningCheck += num;
		if (num < 0) {
			AchievementManager.getInstance().onItemUsed();
		}
	}

	/**
	 * 增加道具 - 各两个
	 */
	public final void addPowerItemBonus() {
		// Adds two of each item along with their checks, commits only the item keys immediately,
		// then sets needsRefresh.
		this.gasItems += 2;
		this.gasCheck += 2;
		this.missiles += 2;
		this.missileCheck += 2;
		this.lightningItems += 2;
		this.lightningCheck += 2;
		savePowerItems(null);
		this.needsRefresh = true;
	}

	/** 领取新手礼包. */
	public final void claimNewPlayerBonus() {
		// Returns early when activationFlags matches 12288 under mask 65280, the same test
		// isFullActivated uses; the 12288 stored just below is what that test sees on a later
		// call.
		if (Utils.maskEquals(this.activationFlags, 12288, 65280)) {
			return;
		}

		// 标注已领取.
		this.activationFlags = 12288;

		// index walks GameConfig.maxCounts in the order gold, gas, missile, lightning, so the
		// array needs at least four entries.
		int value;
		int index = 0;

		// 增加相关物品.
		value = Utils.decodeValue(GameConfig.maxCounts[index++]);
		// Only the first maxCounts entry goes through decodeValue, and the three item entries
		// below are added as stored; gold is reported only when positive.
		this.gold += value;
		this.goldCheck += value;
		if (value > 0) {
			AchievementManager.getInstance().onGoldAdded(value);
		}

		value = GameConfig.maxCounts[index++];
		this.gasItems += value;
		this.gasCheck += value;
		// This mirrors addGas, so only a negative value would count as an item use.
		if (value < 0) {
			AchievementManager.getInstance().onItemUsed();
		}

		value = GameConfig.maxCounts[index++];
		this.missiles += value;
		this.missileCheck += value;
		if (value < 0) {
			AchievementManager.getInstance().onItemUsed();
		}

		value = GameConfig.maxCounts[index++];
		this.lightningItems += value;
		this.lightningCheck += value;
		if (value < 0) {
			AchievementManager.getInstance().onItemUsed();
		}

		// 关闭相关引导.
		this.guideAchievement = 1;
		this.guideCarUpgrade = 1;
		this.guideVipAdvance = 1;

		// Gives car 1 the same available-false state that the constructor gives car 0, which is
		// reported below as a car unlock.
		this.cars[1].available = false;

		this.goldgameTickets += 1;

		AchievementManager.getInstance().onStarterGiftClaimed();

		AchievementManager.getInstance().onCarUnlocked();
	}

	/** 是否基础激活. */
	public final boolean isBasicActivated() {
		// Compares activationFlags with a pattern under mask 65280 through Utils.maskEquals; the
		// default 4096 is the pattern tested here.
		return Utils.maskEquals(this.activationFlags, 4096, 65280);
	}

	/** 是否进阶激活. */
	public final boolean isAdvancedActivated() {
		return Utils.maskEquals(this.activationFlags, 8192, 65280);
	}

	/** 是否完全激活. */
	public final boolean isFullActivated() {
		return Utils.maskEquals(this.activationFlags, 12288, 65280);
	}

	/** 是否进阶激活且带附加标记. */
	public final boolean isPremiumActivated() {
		// Requires both the 8192 pattern under mask 65280 and the value 1 under mask 255.
		return Utils.maskEquals(this.activationFlags, 8192, 65280)
				&& Utils.maskEquals(this.activationFlags, 1, 255);
	}

	/** 道具是否不足, 同时重算校验值. */
	public final boolean isLowOnPowerItems() {
		// Returns false only when gas, missiles and lightning are each at least 15, since each
		// check is count minus 13 and must exceed 1. It stops at the first low item, so later
		// checks are not recomputed; for example, gas 14 gives a check of 1 and returns true
		// without touching missileCheck.
		boolean low = true;
		this.gasCheck = this.gasItems - 13;
		if (this.gasCheck > 1) {
			this.missileCheck = this.missiles - 13;
			if (this.missileCheck > 1) {
				this.lightningCheck = this.lightningItems - 13;
				if (this.lightningCheck > 1) {
					low = false;
				}
			}
		}
		return low;
	}

	/** 是否购买过金币. */
	public final boolean isFirstPurchaseGold() {
		return firstPurchaseGold;
	}

	public final void markFirstPurchaseGold() {
		// Commits this single key immediately, independent of save.
		this.firstPurchaseGold = true;

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(Utils.getActivity()).edit();

		// 立即写入.
		editor.putBoolean("first_purchase_gold", firstPurchaseGold);
		editor.commit();
	}

	/** 获取VIP等级. */
	public final int getVipLevel() {
		return vipLevel;
	}

	/** 设定VIP等级. */
	public final void upgradeVipLevel(int vip) {
		// Only raises the level, so an equal or lower vip is ignored; the ticket depends on the
		// requested vip being 2, not on the clamped result.
		if (this.vipLevel < vip) {
			this.vipLevel = Utils.clampInt(2, vip);
			if (vip == 2) {
				// 赠送金币门票.
				this.goldgameTickets += 1;
			}
		}
	}

	/**
	 * Changes memory only; show_car_parcel is persisted by saveStats.
	 */
	public final void setShowCarParcel(boolean val) {
		showCarParcel = val;
	}

	/**
	 * Changes memory only; purchase_cars_parcel is persisted by saveStats.
	 */
	public final void markCarsParcelPurchased() {
		carsParcelPurchased = true;
	}

	public final boolean isShowCarParcel() {
		return showCarParcel;
	}

	/** 重算金币校验值. */
	public final int computeGoldCheck() {
		// Resets goldCheck to gold minus 13 so that a later saveStats writes gold again, and
		// returns the new check.
		this.goldCheck = this.gold - 13;
		return goldCheck;
	}

	/** 重算涡流校验值. */
	public final int computeGasCheck() {
		// Same reset as computeGoldCheck, applied to the gas pair.
		this.gasCheck = this.gasItems - 13;
		return gasCheck;
	}

	/** 重算导弹校验值. */
	public final int computeMissileCheck() {
		this.missileCheck = this.missiles - 13;
		return missileCheck; 
	}

	/** 重算闪电校验值. */
	public final int computeLightningCheck() {
		this.lightningCheck = this.lightningItems - 13;
		return lightningCheck;
	}
	
	public static String getDeviceUuid() {
		// Returns the cached UUID preference when present. Otherwise it tries ANDROID_ID, then the
		// telephony device id when ANDROID_ID is null or equals the fixed string tested below,
		// then a random UUID. It stores the result so later calls return the same value.
		String uuid=null;
		SharedPreferences sharedPrefManager = PreferenceManager.getDefaultSharedPreferences(Utils.getActivity());
		SharedPreferences.Editor prefEditor = sharedPrefManager.edit();
		uuid=sharedPrefManager.getString("UUID", null);
		
		if(uuid==null)
		{
			uuid = Settings.Secure.getString(Utils.getAppContext().getContentResolver(),Settings.Secure.ANDROID_ID);
			if(uuid==null||"9774d56d682e549c".equals(uuid)){
					TelephonyManager tm = (TelephonyManager)Utils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
					uuid=tm.getDeviceId();
			}
			if(uuid==null){
			       uuid = UUID.randomUUID().toString();
			}
			
			prefEditor.putString("UUID", uuid);
			prefEditor.commit();
		}
		
		return uuid;
	}
	
	public static String getOperatorCode(){
		TelephonyManager telephonyManager = (TelephonyManager)Utils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE); 
		// Maps the IMSI prefix to a one-character code; a null IMSI or any unlisted prefix gives
		// "3".
		String imsi = telephonyManager.getSubscriberId();
		if(imsi == null){
		    return "3";
		}
		else if(imsi.startsWith("46000") || imsi.startsWith("46002")){
		    return "0";//中国移动
		}
		else if(imsi.startsWith("46001")){
		    return "1";//中国联通
		}
		else if(imsi.startsWith("46003")){
		    return "2";//中国电信
		}
		return "3";
	}
	
	private static String getAppVersion(){
		String version= "";
		try {
			// Gives the versionCode as text, or an empty string if the package lookup throws.
			version= Integer.toString(Utils.getAppContext().getPackageManager().getPackageInfo(Utils.getAppContext().getPackageName(), 16384).versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	
	/** 构建查询参数. */
	public static String buildQueryString(int type) {
		// Each pair is key=value followed by ';', in the order uid, num, gid, ver, op, dpi, type;
		// uid may trigger getDeviceUuid's one-time store.
		StringBuffer sb = new StringBuffer();
		sb.append("uid").append('=').append(PlayerProfile.getDeviceUuid()).append(';');
		sb.append("num").append('=').append(((TelephonyManager)Utils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number()).append(';');
		sb.append("gid").append('=').append("212001").append(';');
		sb.append("ver").append('=').append(PlayerProfile.getAppVersion()).append(';');
		sb.append("op").append('=').append(PlayerProfile.getOperatorCode()).append(';');
		sb.append("dpi").append('=');
		int height=Utils.getAppContext().getResources().getDisplayMetrics().widthPixels;
		int width=Utils.getAppContext().getResources().getDisplayMetrics().heightPixels;
		// Swaps the two dimensions so the smaller comes first, so a 1920 by 1080 display gives
		// 1080x1920 in either orientation.
		if(height>width){
			int temp=height;
			height=width;
			width=temp;
		} 
		sb.append(height+"x"+width).append(';');
		sb.append("type").append('=').append(type).append(';');
		return sb.toString();
	}

	/** 标注赢取. */
	public final void markLastPlayedWon() {
		// Changes memory only; saveBests writes last_played_result.
		this.lastPlayedResult = true;
	}
}
