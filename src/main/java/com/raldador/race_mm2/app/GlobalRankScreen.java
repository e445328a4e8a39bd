/*
 * Shows the global ranking game screen, id 107, and handles activation and reward claiming for it.
 * requestActivation starts a billing payment only when no request is outstanding.
 * onActivationResult claims the reward on success, and clearBusy allows a new request. Back
 * cancels a running activation prompt, or otherwise returns to the main menu through
 * CleanupScreen. onReady shows a rank-up label when rewards are behind the level progress.
 */
package com.raldador.race_mm2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bridero.speed.core.Analytics;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.achieve.RankScreen;

/**
 * 全球排行界面
 */
public class GlobalRankScreen extends Activity implements ScreenCallback {
	com.bridero.speed.xui.core.GameView gameView;
	
	private FrameLayout contentLayout;
	
	private GlobalRankHandler handler;
	
	//是否彻底退出
	private boolean killProcessOnDestroy = false;
	//音乐
	private boolean musicActive = true;
	
	//服务器交互标识
	int busy = 0;
	/**
	 * -1 means nothing is pending and 0 means claim the rank reward; no other value is handled.
	 */
	int pendingAction = -1;
	
	//激活结果回调
	static void onActivationResult(GlobalRankScreen screen, boolean success) {
		// busy is not reset here; clearBusy does that.
		if (screen.busy == 1 && success) {
			switch (screen.pendingAction) {
				case 0:
					screen.claimRankReward();
					break;
				default:
					break;
			}
		}
	}
	
	final void goToMainMenu() {
		AchievementManager.getInstance().pause();
		musicActive = false;
		finish();
		
		Intent intent = new Intent();
		intent.setClass(GlobalRankScreen.this, CleanupScreen.class);
		intent.putExtra("next_screen", "MainMenuScreen");
		startActivity(intent);
	}
	
	final void claimRankReward() {
		// The profile changes are saved before the screen is updated.
		PlayerProfile profile = PlayerProfile.getInstance();
		profile.claimNewPlayerBonus();
		profile.guideCarUpgrade = 1;
		profile.save();
		RankScreen rankScreen = ((RankScreen) gameView.getLoop().getScreen());
		rankScreen.hideActivation();

		SoundManager.getInstance().playSoundOnce("purchase_success");
		SoundManager.getInstance().playSoundOnce("game_congratulation");
		
		// Each pair goes to the screen as given. Only the first count passes through
		// Utils.decodeValue; the other counts are raw GameConfig values.
		rankScreen.showAwards(new int[][] {
			{6,1},
			{1,Utils.decodeValue(GameConfig.maxCounts[0])},
			{4,GameConfig.maxCounts[1]},
			{2,GameConfig.maxCounts[2]},
			{3,GameConfig.maxCounts[3]}
		},2208);
		
		Analytics.getInstance().trackPage("全球排行界面");
		Analytics.getInstance().trackEvent("全球排行界面激活");
	}
	
	final void cancelActivation() {
		PlayerProfile profile = PlayerProfile.getInstance();
		// The flags are overwritten with this fixed value and saved before the hint is shown.
		profile.activationFlags = 0x2003;
		profile.save();
		
		((RankScreen) gameView.getLoop().getScreen()).showHintLabel(
			"主人，激活游戏后我才能继续陪伴你哦！");
		Analytics.getInstance().trackEvent("全球排行界面取消激活");
	}
	
	//发起激活请求
	static void requestActivation(GlobalRankScreen screen) {
		if (screen.busy == 0) {
			screen.pendingAction = 0;
			// pendingAction was just set to 0, so this check always passes.
			if (screen.pendingAction >= 0) {
				screen.busy = 1;
				sdk.billing.Billing.pay(0, new GlobalRankListener(screen));
			}
		}
	}
	
	//结束服务器交互
	static void clearBusy(GlobalRankScreen screen) {
		screen.busy = 0;
	}
	
	@Override
	public final void onReady() {
		// Runs after attachView, so the current screen is the RankScreen that was built for id
		// 107.
		PlayerProfile profile = PlayerProfile.getInstance();
		
		if (profile.awardProcess < profile.levelProgress) {		
			((RankScreen) gameView.getLoop().getScreen()).showLabel(
				"主人，您的排名上升啦！\n请点击［领取奖励］领奖！");
		}
	}
	
	@Override
	public final void sendEvent(int eventAction) {
		Message message = handler.obtainMessage();
		// The handler sees eventAction with the 0x8000000 bit set.
		message.what = 0x8000000 | eventAction;
		handler.sendMessage(message);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.v("GC", "GS_GlobalRank");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.bridero.speed.core.Utils.setActivity(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		contentLayout = new FrameLayout(this);
		contentLayout.layout(0, 0, 800,480);
		setContentView(contentLayout);

		// Id 107 makes GameLoop build RankScreen, and every RankScreen cast in this class depends
		// on it.
		gameView = new com.bridero.speed.xui.core.GameView(GlobalRankScreen.this, 107, GlobalRankScreen.this, null);
		gameView.setZOrderOnTop(true);
		
		contentLayout.addView(gameView);
		
		app.ui.FloatUtil.init(this, contentLayout);
		
		handler = new GlobalRankHandler(this);
		
		MusicManager.play(1, true);
		SoundManager.getInstance().playSoundOnce("global_rank_guide");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.bridero.speed.core.Utils.clearActivity(this);
		
		if(gameView != null) {
			if (gameView.getLoop() != null) {
				gameView.getLoop().stop();
				gameView.getLoop().getScreen().dispose();
			}
			contentLayout.removeView(gameView);
			gameView = null;
		}
		
		//如果彻底退出，杀死进程
		if (killProcessOnDestroy) {
			android.os.Process.killProcess(android.os.Process.myPid());
			killProcessOnDestroy = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDispatched = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the activation prompt is open, back cancels it instead of leaving.
			if (((RankScreen) gameView.getLoop().getScreen()).isActivating()) {
				cancelActivation();
			}
			else {
				goToMainMenu();
			}
			isDispatched = true;
		}
		else {
			isDispatched = super.onKeyDown(keyCode, event);
		}

		return isDispatched;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Skipped after goToMainMenu, so the music carries over into the next screen.
		if(musicActive) {
			MusicManager.pause();	
			AchievementManager.getInstance().pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.resume();	
		AchievementManager.getInstance().resume();
	}
}
