/*
 * Builds analytics reports as semicolon-separated key=value strings and posts them over HTTP
 * through one shared instance. Each public report method assembles its own fields and hands them
 * to send() with one of three report types: first entry, fee, or action. send() puts the common
 * fields from PlayerProfile for that type in front and passes the joined string to a lazily
 * created HttpSender. Whether anything goes out depends on a profile flag and on network
 * availability, which is sampled once, when getInstance() first creates the instance.
 */
package com.bridero.speed.core;

import android.util.Log;

import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.net.HttpSender;

/**
 * 用户数据统计上传
 * 
 *
 */
public final class Analytics {

	private static Analytics instance = null;
	/**
	 * Set only when getInstance() first creates the instance and never refreshed, so a later
	 * network change does not open or close the report channel.
	 */
	private static boolean networkReady = false;

	/**
	 * 网络发送通道
	 */
	private HttpSender sender;

	private final int queueLimit = 500;

	/** 数据上报服务端地址 **/
	private String endpoint = "http://log.example/logPc.d?a=splitData";

	/** Report type 第一次进入 **/
	private int typeFirstEntry = 1; // 第一次进入

	/** Report type 计费点上报 **/
	private int typeFee = 2; // 计费点上报

	/** Report type 行为上报 **/
	private int typeAct = 3; // 行为上报

	/** Feature code 各种特征代码 **/
	private String activateFeeId = "400"; // Report type-2，激活游戏上报
	private String vipFeeId = "500"; // Report type-2，VIP上报
	private String carPackFeeId = "600"; // Report type-2，赛车礼包上报
	private String goldTicketFeeId = "701"; // Report type-2，赏金门票上报
	private String goldExtendFeeId = "702"; // Report type-2，赏金延时上报
	private String dailyAwardAct = "1"; // Report type-3，领取登陆奖励
	private String gameWinAct = "2"; // Report type-3，通关成功
	private String gameLoseAct = "3"; // Report type-3，通关失败
	private String buyCarAct = "6"; // Report type-3，购买赛车
	private String enterLevelAct = "7"; // Report type-3，进入关卡
	private String raceStartAct = "8"; // Report type-3，比赛开始
	private String exitGameAct = "9"; // Report type-3，退出游戏
	private String activityAct = "10"; // Report type-3，激活行为
	private String startGameAct = "11"; // Report type-3，启动游戏

	public Analytics() {

	}

	public static Analytics getInstance() {

		if (instance == null) {
			instance = new Analytics();

			networkReady = Utils
					.isNetworkAvailable(Utils.getAppContext());
		}

		return instance;
	}

	private void send(int type, String pdata) {
		// 若上报未开启且网络不可用则不发送数据
		if (!PlayerProfile.isFlag16Set() && !networkReady) {
			Log.v("closed", "BackendLog is closed!");
			return;
		}

		// 获取发送通道
		if (sender == null)
			sender = new HttpSender();

		// 生成发送串
		// Common fields come first. Each pdata field ends in ';', so the two strings join without
		// an extra separator, and a ';' inside desc text reads as a field break.
		String queryString = PlayerProfile.getInstance()
				.buildQueryString(type);
		String content = queryString + pdata;

		// 通过Http发送数据
		sender.send(endpoint, content);
		Log.v("begin", "sent:" + content + " to: " + endpoint);
	}

	/**
	 * 领取登陆奖励
	 */
	public final void sendDailyAwardReport(int iDay) {

		// Example: iDay 3 gives "act1id=1;act2id=3;actname=领取登陆奖励;pdata=领取第3天奖励;".
		String pdata = "act1id=" + dailyAwardAct + ";act2id="
				+ iDay + ";actname=领取登陆奖励" + ";pdata=领取第" + iDay + "天奖励" + ";";

		send(typeAct, pdata);

		Log.v("begin", "sendDailyAwardReport");
	}

	/**
	 * 通关成功
	 */
	public final void sendLevelWinReport(int rank, int level, int carIndex,
			String desc) {

		// Values are written as passed in, carIndex included: rank 2, level 5, carIndex 3 and desc
		// "x" give "act1id=2;act2id=5;actname=通关成功;pdata=使用3号赛车，获得第2名，在关卡5，x;".
		String pdata = "act1id=" + gameWinAct + ";act2id=" + level
				+ ";actname=通关成功" + ";pdata=使用" + carIndex + "号赛车，获得第" + rank
				+ "名，在关卡" + level + "，" + desc + ";";

		send(typeAct, pdata);

		Log.v("begin", "sendGameBeginReport");
	}

	/**
	 * 购买赛车
	 */
	public final void logCarAcquired(int carIndex, String desc) {

		// Here carIndex is shifted by one in both act2id and the name, so carIndex 0 gives
		// "act2id=1" and "购买1号赛车". The level is shown as levelProgress + 1.
		String pdata = "act1id=" + buyCarAct + ";act2id=" + (carIndex + 1)
				+ ";actname=购买" + (carIndex + 1) + "号赛车" + ";pdata=关卡"
				+ (PlayerProfile.getInstance().levelProgress + 1) + "，" + desc
				+ ";";

		send(typeAct, pdata);

		Log.v("begin", "sendGameBeginReport");
	}

	/**
	 * 购买能量道具
	 */
	public final void sendPowerItemPurchased(int price, String desc,
			String levelIndex) {
		PlayerProfile.getInstance();
		// feeid carries the price argument, while the price field is fixed at 2. paytype is the
		// operator code from PlayerProfile.
		String pdata = "feeid=" + price + ";feename=" + desc + ";price=2"
				+ ";activate=0;success=1;paytype="
				+ PlayerProfile.getOperatorCode() + ";pdata=关卡"
				+ levelIndex + ";";

		send(typeFee, pdata);

		Log.v("begin", "sendPowerItemPurchasedReport");
	}

	/**
	 * 激活行为
	 */
	public final void trackEvent(String actionDesc) {

		String pdata = "act1id=" + activityAct + ";act2id=" + 1 + ";actname="
				+ "激活行为" + ";pdata=" + actionDesc + ";";

		send(typeAct, pdata);
	}

	/**
	 * 退出游戏
	 */
	public final void sendExitGame() {

		String pdata = "act1id=" + exitGameAct + ";act2id=" + 1 + ";actname="
				+ "退出游戏" + ";pdata=退出游戏" + ";";

		send(typeAct, pdata);
	}

	/**
	 * 进入关卡
	 */
	public final void sendEnterLevel(int currentLevel) {

		// A negative level keeps its raw number in act2id but shows 赏金 in the text: -1 gives
		// "act2id=-1;actname=进入关卡;pdata=进入关卡:赏金;".
		String pdata = "act1id=" + enterLevelAct + ";act2id=" + currentLevel
				+ ";actname=进入关卡" + ";pdata=进入关卡:"
				+ (currentLevel < 0 ? "赏金" : currentLevel) + ";";

		send(typeAct, pdata);

		Log.v("begin", "sendGameBeginReport");
	}

	/**
	 * 关卡失败
	 */
	public final void sendLevelLoseReport(int rank, int level, int carIndex,
			String desc) {

		String pdata = "act1id=" + gameLoseAct + ";act2id=" + level
				+ ";actname=通关失败" + ";pdata=使用" + carIndex + "号赛车，获得第" + rank
				+ "名，在关卡" + level + "，" + desc + ";";

		send(typeAct, pdata);

		Log.v("begin", "sendGameBeginReport");
	}

	/**
	 * 启动游戏
	 */
	public final void sendGameStart(String desc) {

		String pdata = "act1id=" + startGameAct + ";act2id=" + 1 + ";actname="
				+ "启动游戏" + ";pdata=" + desc + ";";

		send(typeAct, pdata);
	}

	/**
	 * 比赛开始
	 */
	public final void sendRaceStart(int modeIndex) {

		// Same rule as sendEnterLevel: a negative modeIndex is written as 赏金 in pdata only.
		String pdata = "act1id=" + raceStartAct + ";act2id=" + modeIndex
				+ ";actname=比赛开始" + ";pdata=比赛开始:"
				+ (modeIndex < 0 ? "赏金" : modeIndex) + ";";

		send(typeAct, pdata);
	}

	/**
	 * 购买金币
	 */
	public final void logPurchase(int priceCode, int benefit,
			int priceValue, String desc) {
		PlayerProfile player = PlayerProfile.getInstance();
		// desc directly follows the level number with no separator: levelProgress 4 and desc "x"
		// give "pdata=关卡5x;".
		String pdata = "feeid=" + priceCode + ";feename=购买" + benefit
				+ "金币;price=" + priceValue + ";activate=0;success=1;paytype="
				+ player.getOperatorCode() + ";pdata=关卡"
				+ (PlayerProfile.getInstance().levelProgress + 1) + desc + ";";

		send(typeFee, pdata);

		Log.v("begin", "sendUpgradeReport");
	}

	/**
	 * 激活游戏上报
	 */
	public final void trackPage(String desc) {

		// This is the only fee report with activate=1, and its price is fixed at 6.
		String pdata = "feeid=" + activateFeeId + ";feename=激活游戏" + ";price=6"
				+ ";activate=1;success=1;paytype="
				+ PlayerProfile.getOperatorCode() + ";pdata=" + desc + ";";

		send(typeFee, pdata);

		Log.v("begin", "sendDoActivateReport");
	}

	/**
	 * 赛车改装上报
	 */
	public final void sendCarUpgradeReport(int carIndex) {
		PlayerProfile.getInstance();
		// feeid is 301 + carIndex: carIndex 2 gives feeid=303 and feename=改装3号赛车. The level comes
		// from lastPlayed + 1, not levelProgress.
		String pdata = "feeid=" + (300 + 1 + carIndex) + ";feename=改装"
				+ (1 + carIndex) + "号赛车" + ";price=2"
				+ ";activate=0;success=1;paytype="
				+ PlayerProfile.getOperatorCode() + ";pdata=关卡"
				+ (PlayerProfile.getInstance().lastPlayed + 1) + ";";

		send(typeFee, pdata);

		Log.v("begin", "sendUpgradeReport");
	}

	/**
	 * 购买VIP上报
	 */
	public final void sendPurchaseVipReport(String desc) {

		String pdata = "feeid=" + vipFeeId + ";feename=购买VIP" + ";price=2"
				+ ";activate=0;success=1;paytype="
				+ PlayerProfile.getOperatorCode() + ";pdata=" + desc + ";";

		send(typeFee, pdata);

		Log.v("begin", "sendPurchaseVipReport");
	}

	/**
	 * 第一次进入
	 */
	public final void sendFirstEntryReport(int ifFirst) {
		String pdata = null;

		// The mapping is inverted: ifFirst 0 sends first=1, and any other value sends first=0.
		if (ifFirst == 0) {
			pdata = "first=1;";
		} else {
			pdata = "first=0;";
		}

		send(typeFirstEntry, pdata);

		Log.v("begin", "sendFirstEntryReport");
	}

	/**
	 * 赛车礼包上报
	 */
	public final void sendCarPackReport(String desc) {

		// This report and the two below differ only in feeid, name, price and desc. success is
		// always 1 and paytype is the operator code.
		String pdata = "feeid=" + carPackFeeId + ";feename=购买赛车礼包" + ";price=6"
				+ ";activate=0;success=1;paytype="
				+ PlayerProfile.getOperatorCode() + ";pdata=" + desc + ";";

		send(typeFee, pdata);
	}

	/**
	 * 赏金门票上报
	 */
	public final void sendGoldTicketReport(String desc) {

		String pdata = "feeid=" + goldTicketFeeId + ";feename=购买赏金门票" + ";price=2"
				+ ";activate=0;success=1;paytype="
				+ PlayerProfile.getOperatorCode() + ";pdata=" + desc + ";";

		send(typeFee, pdata);
	}

	/**
	 * 赏金延时上报
	 */
	public final void sendGoldExtendReport(String desc) {

		String pdata = "feeid=" + goldExtendFeeId + ";feename=购买赏金延时" + ";price=2"
				+ ";activate=0;success=1;paytype="
				+ PlayerProfile.getOperatorCode() + ";pdata=" + desc + ";";

		send(typeFee, pdata);
	}

}
