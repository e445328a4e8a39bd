/*
 * Runs the main menu activity. The first creation in the process loads the player profile and
 * shows the logo and loading sequence; later creations send the ready message at once. Menu
 * actions either switch screens through CleanupScreen or act on the MainMenuView held by the
 * GameView loop. Paid actions pass through a busy flag: showUnpurchasePrompt starts billing,
 * setLoginState applies the result for the pending code, and onLoginResult frees the flag.
 */
package com.raldador.race_mm2.app;

import app.ui.FloatUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.ProgressListener;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.achieve.MainMenuView;
import com.bridero.speed.xui.core.GameView;
import com.bridero.speed.xui.core.ScreenCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 主菜单界面（启动界面）
 */
public class MainMenuScreen extends Activity implements ScreenCallback, ProgressListener {

	/**
	 * Set in the constructor, so it always refers to the most recently created menu.
	 */
	public static MainMenuScreen instance; //Activity实例
	public static String filesPath;       //文件目录
	private static FrameLayout contentLayout; //布局
	GameView gameView; //游戏View
	
	//本进程是否已进入过主菜单（首次进入时显示标志并加载资源）
	static boolean sessionStarted = false;
	/**
	 * Copied from sessionStarted before that flag is set, so it is true for exactly one menu
	 * instance per process.
	 */
	private boolean firstSession;
	//音乐
	boolean musicActive = true;
	//事件处理
	private MainMenuHandler handler;
	
	//计费交互标识
	private int busy = 0;
	/**
	 * Holds the billing code waiting for a result; it is -1 before the first request.
	 */
	private int pendingAction = -1;
	
	public MainMenuScreen() {
		instance = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MainMenuScreen.filesPath = getFilesDir().getAbsolutePath();
		
		// 去掉标题栏并全屏，保持屏幕常亮
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		//初始化工具类
		Utils.setActivity(this);
		Utils.setAppContext(getApplicationContext());
		
		//首次进入时读取玩家档案（之后的保存才不会覆盖进度）
		firstSession = !sessionStarted;
		if (firstSession) {
			sessionStarted = true;
			PlayerProfile.getInstance().load();
		}
		
		//布局
		contentLayout = new FrameLayout(this);
		
		//FrameLayout内的Activity
		setContentView(contentLayout);
		
		handler = new MainMenuHandler(this);
		
		gameView = new GameView(this, 101, this, null);
		
		contentLayout.addView(gameView);
		
		//音量键控制音乐音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//初始化
		FloatUtil.init(MainMenuScreen.instance, contentLayout);
		
		MusicManager.play(1, true);
	}

	/**
	 * 首次进入主菜单（显示标志和加载）
	 */
	public boolean getFirstSession() {
		return firstSession;
	}
	
	private MainMenuView getMenuView() {
		// Usable only once the GameView loop exists; the cast assumes the loop's screen is the
		// menu view.
		return (MainMenuView) gameView.getLoop().getScreen();
	}
	
	/**
	 * 经清理界面进入下一个界面
	 */
	private void goToScreen(String nextScreen, String param) {
		musicActive = false;
		// Cleared before finish so the resulting onPause does not pause the music during the
		// transition.
		finish();
		
		Intent intent = new Intent();
		intent.setClass(MainMenuScreen.this, CleanupScreen.class);
		intent.putExtra("next_screen", nextScreen);
		intent.putExtra("next_screen_param", param);
		startActivity(intent);
	}
	
	//选车界面
	final void goToCarSelect(String mode) {
		goToScreen("SelectCarScreen", mode);
	}
	
	//故事
	final void showStory() {
		goToScreen("IntroScreen", null);
	}
	
	//金币赛
	final void playGoldenGame() {
		goToScreen("GameScreen", "1");
	}
	
	//生涯（成就）
	final void showAchievement() {
		goToScreen("AchievementScreen", null);
	}
	
	//全球排行
	final void showLadder() {
		goToScreen("GlobalRank", null);
	}
	
	//退出确认
	final void showExitDialog() {
		AlertDialog.Builder alertExitBuilder =
			new AlertDialog.Builder(this);
		alertExitBuilder.setTitle("亲~");
		alertExitBuilder.setMessage("确定要离开游戏么~？");
		alertExitBuilder.setNegativeButton("取消",
				new CancelExitListener(this));
		alertExitBuilder.setPositiveButton("确定",
				new ConfirmExitListener(this));
		alertExitBuilder.show();
	}
	
	//购买赏金门票成功
	final void purchaseBonusTicket() {
		PlayerProfile profile = PlayerProfile.getInstance();
		// The three new tickets are saved before the shop closes and the award is shown.
		profile.goldgameTickets += 3;
		profile.saveGoldgame(null);
		getMenuView().hideTicketShop();
		SoundManager.getInstance().playSoundOnce("purchase_success");
		getMenuView().showAwardsWith(new int[][] {{5, 3}}, 2218, "");
	}
	
	//发起计费请求
	final void showUnpurchasePrompt(int code) {
		// While busy is 1 further requests are ignored, so only one billing request is ever
		// outstanding.
		if (busy == 0) {
			pendingAction = code;
			busy = 1;
			sdk.billing.Billing.pay(code, new MainMenuListener(this));
		}
	}
	
	//计费结果
	final void setLoginState(boolean success) {
		// A failed result or an unknown code changes nothing, and busy stays 1 until onLoginResult
		// resets it.
		if (busy == 1 && success) {
			// Code 0 grants the completion reward and code 10 the bonus tickets.
			switch (pendingAction) {
				case 0:
					claimCompletionReward();
					break;
				case 10:
					purchaseBonusTicket();
					break;
				default:
					break;
			}
		}
	}
	
	//结束计费交互
	final void onLoginResult() {
		busy = 0;
	}
	
	//关闭门票商店
	final void closeTicketShop() {
		getMenuView().hideTicketShop();
	}
	
	//标志播放完毕，开始加载资源
	final void postLoadTask() {
		// Posts message 9999 to the handler 100 ms later.
		handler.sendEmptyMessageDelayed(9999, 100);
	}
	
	final void showGlobalRankGuide() {
		getMenuView().showGuide(2);
	}
	
	//激活成功
	final void claimCompletionReward() {
		PlayerProfile profile = PlayerProfile.getInstance();
		profile.claimNewPlayerBonus();
		// Saved at once so the claimed bonus persists even if the menu is closed right after.
		profile.save();
		getMenuView().hideActivate();
		SoundManager.getInstance().playSoundOnce("purchase_success");
		SoundManager.getInstance().playSoundOnce("game_congratulation");
		getMenuView().showAwardsWith(new int[][] {
			{6,1},
			{1,Utils.decodeValue(GameConfig.maxCounts[0])},
			{4,GameConfig.maxCounts[1]},
			{2,GameConfig.maxCounts[2]},
			{3,GameConfig.maxCounts[3]}
		}, 2208, "");
	}
	
	//取消激活
	final void openStarRewardPanel() {
		PlayerProfile profile = PlayerProfile.getInstance();
		profile.activationFlags = 0x2003;
		// The new flag value is saved before the popup appears.
		profile.save();
		getMenuView().showPopup("主人，激活游戏后我才能继续陪伴你哦！", 2207);
	}
	
	//菜单就绪：每日登录奖励
	final void checkDailyAward() {
		// Today becomes an eight-digit yyyyMMdd number, and any difference from profile.systemDate
		// counts as a new day.
		long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
		PlayerProfile profile = PlayerProfile.getInstance();
		if (profile.systemDate != today) {
			// The value passed is capped at 6, so a dailyRewards of 9 passes 6.
			getMenuView().showLoginAward(Math.min(profile.dailyRewards, 6));
		}
	}
	
	//加载完毕
	final void removeLoadingDlg() {
		getMenuView().hideScene();
		// On the first session, this is where the ready message goes out; onReady sends it
		// directly for later sessions.
		handler.sendEmptyMessage(0x10000000 | 1000);
	}
	
	@Override
	public final void onProgress(int progress) {
		Message message = handler.obtainMessage();
		message.what = 0x1000000 | 7;
		message.obj = Integer.valueOf(progress);
		handler.sendMessage(message);
	}
	
	@Override
	public final void onReady() {
		// On the first session the ready message waits for removeLoadingDlg, after loading has
		// finished.
		if (!firstSession) {
			handler.sendEmptyMessage(0x10000000 | 1000);
		}
	}
	
	@Override
	public final void sendEvent(int eventAction) {
		Message message = handler.obtainMessage();
		message.what = 0x8000000 | eventAction;
		handler.sendMessage(message);
	}

	/**
	 * 按退出键处理，返回是否处理了
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the loop exists, the key is reported as unhandled and the superclass is not
		// consulted.
		if (gameView.getLoop() == null) {
			return false;
		}
		 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the activate panel is open, back declines activation instead of offering to
			// exit.
			if (getMenuView().isActivateShown()) {
				openStarRewardPanel();
			}
			else {
				showExitDialog();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 退出到后台或锁屏
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (gameView.getLoop() != null) {
			// Pausing the loop stops menu updates while the activity is hidden.
			gameView.getLoop().pause();
		}
		if (musicActive) {
			MusicManager.pause();
		}
	}
	
	/**
	 * 从后台返回
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (gameView.getLoop() != null) {
			gameView.getLoop().resume();
		}
		MusicManager.resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.clearActivity(this);
		
		if (gameView.getLoop() != null) {
			gameView.getLoop().stop();
			gameView.getLoop().getScreen().dispose();
		}
		// contentLayout is static; this detaches the view from the layout that this instance
		// created.
		contentLayout.removeView(gameView);
	}
}
