/*
 * Shows the achievements game screen, id 106, inside a full-window FrameLayout and connects it to
 * the Android lifecycle. Events from the screen come in through sendEvent and are passed to
 * AchievementHandler on the UI thread. Leaving goes through CleanupScreen back to the main menu.
 * Music is paused and resumed with the activity unless the screen is being left. onDestroy stops
 * the loop and disposes its screen before removing the view.
 */
package com.raldador.race_mm2.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.car.ControlSettings;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.xui.core.ScreenCallback;

/**
 * 成就界面
 */
public class AchievementScreen extends Activity implements ScreenCallback {
	
	com.bridero.speed.xui.core.GameView gameView;
	//主布局
	private FrameLayout contentLayout;
	//处理事件
	private AchievementHandler handler;
	//加载进度条
	private ProgressDialog progressDialog;	
	
	//是否彻底退出
	private boolean killProcessOnDestroy = false;
	//音乐
	private boolean musicActive = true;
	//当前关卡进度
	private int levelIndex = -1;
	
	/**some event**/
	//退回主界面
	final void goToMainMenu() {
		// musicActive is cleared so the following onPause leaves the music running into the next
		// screen.
		AchievementManager.getInstance().pause();
		musicActive = false;
		// CleanupScreen maps "MainMenuScreen" to MainMenuScreen after its delay.
		finish();
		
		Intent intent = new Intent();
		intent.setClass(AchievementScreen.this, CleanupScreen.class);
		intent.putExtra("next_screen", "MainMenuScreen");
		startActivity(intent);
	}

	//输入玩家名字
	static void showNameInputDialog(AchievementScreen screen) {
		// A single-line field, prefilled with the stored name and filtered by NameInputFilter. The
		// dialog cannot be cancelled by back; only OK, handled by NameConfirmListener, or Cancel
		// closes it.
		EditText text = new EditText(screen);
		NameInputFilter filter = new NameInputFilter(screen);
		text.setMaxLines(1);
		text.setFilters(new InputFilter[]{filter});
		text.setText(AchievementManager.getInstance().getPlayerName());
		new AlertDialog.Builder(screen).setTitle("请输入您的大名").setView(text)
				.setCancelable(false).setPositiveButton("确定", new NameConfirmListener(screen, text))
				.setNegativeButton("取消", null).show();
	}

	@Override
	public final void onReady() {
	}
	
	@Override
	public final void sendEvent(int eventAction) {
		// handler is created in onCreate, so events must not arrive before then. The handler sees
		// eventAction with the 0x8000000 bit set.
		Message message = handler.obtainMessage();
		message.what = 0x8000000 | eventAction;
		handler.sendMessage(message);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.v("GC", "AchievementScreen");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.bridero.speed.core.Utils.setActivity(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		contentLayout = new FrameLayout(this);
		// Matches the 800x480 design size used by GameView.
		contentLayout.layout(0, 0, 800,480);
		setContentView(contentLayout);
		
		// Id 106 makes GameLoop build AchieveScreen. This activity receives its callbacks, and
		// there is no extra.
		gameView = new com.bridero.speed.xui.core.GameView(AchievementScreen.this, 106, AchievementScreen.this, null);
		// Puts the surface, whose format GameView sets to transparent, above the window.
		gameView.setZOrderOnTop(true);
		contentLayout.addView(gameView);
		
		app.ui.FloatUtil.init(this, contentLayout);
		
		
		handler = new AchievementHandler(this);
		
		MusicManager.play(1, true);
		SoundManager.getInstance().playSoundOnce("achievement_guide");
		//进度
		if (levelIndex == -1) {
			levelIndex = PlayerProfile.getInstance().levelProgress;
			if (levelIndex > LevelManager.getInstance().levels.size() - 1) {
				levelIndex = LevelManager.getInstance().levels.size() - 1;
			}
		}
		
		//控制选择
		ControlSettings.getInstance().load();
		
		// Set up as an indeterminate, non-cancellable spinner, but not shown here.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("查询中，请稍候...");	
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.bridero.speed.core.Utils.clearActivity(this);
		if(gameView != null) {
			// getScreen is non-null once a loop exists, because attachView either stores a screen
			// or throws.
			if (gameView.getLoop() != null) {
				gameView.getLoop().stop();
				gameView.getLoop().getScreen().dispose();
			}
			contentLayout.removeView(gameView);
			gameView = null;
		}
		//彻底退出
		if (killProcessOnDestroy) {
			android.os.Process.killProcess(android.os.Process.myPid());
			killProcessOnDestroy = false;
		}
	}
	
	/**
	 *back键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDispatched = false;
		
		// Back is always consumed and returns to the main menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToMainMenu();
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
		
		// Skipped while leaving for the main menu, because goToMainMenu already paused
		// AchievementManager and the music should continue.
		if (musicActive) {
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
