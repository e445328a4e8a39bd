/*
 * Runs the level-selection activity. It hosts a GameView in a FrameLayout, sends screen events
 * through LevelSelectHandler, and leaves by finishing itself and starting CleanupScreen with the
 * next screen's name in the intent. A purchase runs in steps: access$1500 sets pendingAction to 0
 * and loadState to 1 before Billing.pay, access$1200 shows the reward only while loadState is 1
 * and the result is a success, and access$1900 puts loadState back to 0. The active flag is
 * cleared before each exit, so onPause then skips pausing music and achievements.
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

import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.ControlSettings;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.Analytics;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.GameView;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.achieve.LevelSelectScreen;

import sdk.billing.Billing;
import app.ui.FloatUtil;

public class SelectLevelScreen extends Activity implements ScreenCallback {
	private FrameLayout frameLayout;
	LevelSelectHandler handler;
	GameView gameView;
	/**
	 * -1 means no level chosen yet; onCreate fills it in only in that case.
	 */
	int levelIndex = -1;
	/**
	 * Stays true until the screen leaves. While it is true, onPause pauses music and achievements.
	 */
	boolean active = true;

	@Override
	protected void finalize() throws java.lang.Throwable {
		super.finalize();
		Log.v("GC", "SelectLevelScreen");
	}

	private boolean killProcessOnDestroy = false;
	/**
	 * 0 when no payment is in progress and 1 once access$1500 has started one; only 1 lets a
	 * success show the reward.
	 */
	int loadState = 0;
	/**
	 * Holds the action a payment is for; 0 is the only value acted on.
	 */
	int pendingAction = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setActivity(this);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		frameLayout = new FrameLayout(this);
		// The layout is set to a fixed 800 by 480 area before the content view is attached.
		frameLayout.layout(0, 0, 800, 480);
		this.setContentView(frameLayout);

		gameView = new GameView(this, 104, this, null);
		gameView.setZOrderOnTop(true);
		frameLayout.addView(gameView);

		FloatUtil.init(this, frameLayout);

		handler = new LevelSelectHandler(this);
		MusicManager.play(1, true);

		if (levelIndex == -1) {
			// The saved progress is clamped to the last level, so progress 12 with 10 levels
			// selects index 9.
			levelIndex = PlayerProfile.getInstance().levelProgress;
			if (levelIndex > LevelManager.getInstance().levels.size() - 1) {
				this.levelIndex = LevelManager.getInstance().levels.size() - 1;
			}
		}

		ControlSettings.getInstance().load();
		Billing.init(this);
	}

	@Override
	public final void onReady() {
	}

	public final void setLevelIndex(int idx) {
		this.levelIndex = idx;
	}

	@Override
	public final void sendEvent(int eventId) {
		Message msg = handler.obtainMessage();
		// 0x8000000 marks the message as a screen event
		msg.what = 0x8000000 | eventId;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.clearActivity(this);
		if (gameView != null) {
			if (gameView.getLoop() != null) {
				gameView.getLoop().stop();
				// The loop is stopped before its screen is disposed, and the view is removed and
				// dropped afterwards.
				gameView.getLoop().getScreen().dispose();
			}
			frameLayout.removeView(gameView);
			gameView = null;
		}
		if (killProcessOnDestroy) {
			android.os.Process.killProcess(android.os.Process.myPid());
			killProcessOnDestroy = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			LevelSelectScreen screen = (LevelSelectScreen) gameView
					.getLoop().getScreen();
			// While the activation popup is shown, back brings up the activation prompt instead of
			// leaving. Both paths return true, so the key is always consumed.
			if (screen.isActivatePopupShown()) {
				showActivationPrompt();
			} else {
				AchievementManager.getInstance().pause();
				active = false;
				finish();
				Intent i = new Intent();
				i.setClass(this, CleanupScreen.class);
				i.putExtra("next_screen", "MainMenuScreen");
				startActivity(i);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final void showActivationPrompt() {
		LevelSelectScreen screen = (LevelSelectScreen) gameView
				.getLoop().getScreen();
		int i = screen.getSelectedLevel();
		PlayerProfile profile = PlayerProfile.getInstance();
		profile.activationFlags = 8195;
		profile.lastPlayed = i;
		// The selected level is saved as lastPlayed, together with the flags, before the tip is
		// shown.
		profile.save();
		screen.showTipPopup("主人，激活游戏后我才能继续陪伴你哦！");
		Analytics.getInstance().trackEvent("选关界面取消激活");
	}

	/**
	 * Grants and saves the new-player bonus, then updates the level screen, plays two sounds and
	 * shows the awards.
	 */
	final void showPurchaseReward() {
		final PlayerProfile profile = PlayerProfile.getInstance();
		profile.claimNewPlayerBonus();
		profile.save();

		LevelSelectScreen screen = (LevelSelectScreen) gameView
				.getLoop().getScreen();

		screen.showStartButton();
		screen.refreshCoins();
		screen.hideActivatePopup();

		SoundManager.getInstance().playSoundOnce("purchase_success");
		SoundManager.getInstance().playSoundOnce("game_congratulation");

		// Each award row is a pair. Only the second row's count goes through Utils.decodeValue;
		// the other counts are used as stored.
		screen.showAwards(new int[][] { { 6, 1 }, { 1,
				Utils.decodeValue(GameConfig.maxCounts[0]) },
				{ 4, GameConfig.maxCounts[1] },
				{ 2, GameConfig.maxCounts[2] }, { 3, GameConfig.maxCounts[3] }

		}, "");

		Analytics.getInstance().trackPage("选关界面");
		Analytics.getInstance().trackEvent("选关界面激活");
	}

	static int getBarIndex(SelectLevelScreen screen, int levelIndex) {
		LevelSelectScreen levelScreen = (LevelSelectScreen) screen.gameView
				.getLoop().getScreen();
		// Subtracts the number of whole items scrolled past, truncated toward zero. An offset of
		// -250 with item width 100 gives levelIndex - 2.
		return levelIndex - (int) Math.abs(levelScreen.getScrollX() / levelScreen.getLevelItemWidth());
	}

	static void goToCarSelect(SelectLevelScreen screen, String param) {
		AchievementManager.getInstance().pause();
		screen.active = false;
		screen.finish();
		Intent intent = new Intent();
		intent.setClass(screen, CleanupScreen.class);
		intent.putExtra("next_screen", "SelectCarScreen");
		// The extra param rides along with the screen name for CleanupScreen to pass on.
		intent.putExtra("next_screen_param", param);
		screen.startActivity(intent);
	}

	static void access$1200(SelectLevelScreen screen, boolean success) {
		// A failure, or a result that arrives while loadState is 0, does nothing.
		if (screen.loadState == 1 && success) {
			switch (screen.pendingAction) {
			case 0:
				screen.showPurchaseReward();
				break;
			default:
				break;
			}
		}
	}

	static void goToGameScreen(SelectLevelScreen screen) {
		AchievementManager.getInstance().pause();
		MusicManager.reset();
		screen.active = false;
		screen.finish();
		Intent intent = new Intent();
		intent.setClass(screen, CleanupScreen.class);
		intent.putExtra("next_screen", "GameScreen");
		screen.startActivity(intent);
	}

	static void access$1500(SelectLevelScreen screen) {
		// Proceeds only when loadState is 0, so a second call while a payment is pending does not
		// start another.
		if (screen.loadState == 0) {
			screen.pendingAction = 0;
			if (screen.pendingAction >= 0) {
				screen.loadState = 1;
				Billing.pay(0, new SelectLevelListener(screen));
			}
		}
	}

	static void enableInputLater(SelectLevelScreen screen) {
		Message message = screen.handler.obtainMessage();
		message.what = 268436679;
		// The message reaches the handler 1000 ms later.
		screen.handler.sendMessageDelayed(message, 1000L);
	}

	static void access$1900(SelectLevelScreen screen) {
		screen.loadState = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped once active is false, since each exit path has already paused achievements
		// itself.
		if (active) {
			MusicManager.pause();
			AchievementManager.getInstance().pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music and achievements resume on every resume, whatever the active flag is.
		MusicManager.resume();
		AchievementManager.getInstance().resume();
	}

}
