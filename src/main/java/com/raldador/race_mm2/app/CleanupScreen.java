/*
 * A short transit screen between game activities. onCreate reads the target name and an optional
 * parameter from the intent, shows a plain layout, and posts message 1 to CleanupHandler 500 ms
 * later. startNextScreen then finishes this activity and starts the activity that matches the
 * name. All keys are swallowed in the meantime.
 */
package com.raldador.race_mm2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.fcjisu.cmcc.R;

/**
 * Cleanup screen is used to change between different game screens.
 * During switch, cleanup screen is responsible to make sure all instances of
 * current screen is disposed, so that they could be loaded.
 */
public class CleanupScreen extends Activity {
	
	/**
	 * Compared without regard to case; null or an unknown name starts nothing.
	 */
	String nextScreen;
	String nextScreenParam;
	
	private CleanupHandler handler;
	
	//关闭本界面并打开下一个场景
	static void startNextScreen(CleanupScreen screen) {
		// When no target is found, the activity still finishes and no new one is opened.
		boolean hasTarget = true;
		screen.finish();
		Intent intent = new Intent();
		if (screen.nextScreen != null) {
			if (screen.nextScreen.equalsIgnoreCase("MainMenuScreen")) {
				intent.setClass(screen, MainMenuScreen.class);
			} else if (screen.nextScreen.equalsIgnoreCase("SelectCarScreen")) {
				intent.setClass(screen, SelectCarScreen.class);
				// The parameter is passed on as "mode" here and as "game_mode" for GameScreen;
				// other targets drop it.
				intent.putExtra("mode", screen.nextScreenParam);
			} else if (screen.nextScreen.equalsIgnoreCase("SelectLevelScreen")) {
				intent.setClass(screen, SelectLevelScreen.class);
			} else if (screen.nextScreen.equalsIgnoreCase("GameScreen")) {
				intent.setClass(screen, GameScreen.class);
				intent.putExtra("game_mode", screen.nextScreenParam);
			} else if (screen.nextScreen.equalsIgnoreCase("IntroScreen")) {
				intent.setClass(screen, IntroScreen.class);
			} else if (screen.nextScreen.equalsIgnoreCase("AchievementScreen")) {
				intent.setClass(screen, AchievementScreen.class);
			} else if (screen.nextScreen.equalsIgnoreCase("GlobalRank")) {
				intent.setClass(screen, GlobalRankScreen.class);
			} else {
				hasTarget = false;
			}
		} else {
			hasTarget = false;
		}
		if (hasTarget) {
			screen.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		com.bridero.speed.core.Utils.setActivity(this);
		
		//读取作为下次载入的场景ID
		final Bundle extra = this.getIntent().getExtras();
		// The intent must carry extras, because getExtras returns null otherwise. The parameter
		// may be absent, in which case it is null.
		nextScreen = extra.getString("next_screen");
		nextScreenParam = extra.getString("next_screen_param");
		
		final RelativeLayout contentLayout = 
			(RelativeLayout) getLayoutInflater().inflate(R.layout.screen_cleanup, null);
		
		setContentView(contentLayout);
		
		handler = new CleanupHandler(this);
		// The message is delayed 500 ms, so the screen is visible briefly before switching.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 500);
		
		// 释放内存
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		com.bridero.speed.core.Utils.clearActivity(this);
	}
	
	/**
	 * Returning true for every key, back included, keeps the user here until the switch happens.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//清理屏幕期间屏蔽按键
		return true;
	}
}
