/*
 * Hosts the opening story, with a GameView overlay on top of the IntroCinema 3D view. onReady
 * loads the cinema on a worker thread. Progress, load completion, UI events and delayed sounds all
 * reach IntroHandler as tagged messages. Leaving goes through CleanupScreen, which is given the
 * name of the next screen.
 */
package com.raldador.race_mm2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.ProgressListener;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.GameView;
import com.bridero.speed.xui.core.ScreenCallback;

/**
 * 故事开场界面：3D开场场景上显示剧情对话（界面102）
 */
public class IntroScreen extends Activity implements ScreenCallback, ProgressListener {

	GameView ui;
	IntroCinema cinema;
	
	private FrameLayout contentLayout;
	
	private IntroHandler handler;
	
	//音乐
	private boolean musicActive = true;
	
	//首次看完开场：进入选车
	final void goToCarSelect() {
		goToScreen("SelectCarScreen", "show");
	}
	
	//再次观看后：回到主菜单
	final void goToMainMenu() {
		goToScreen("MainMenuScreen", null);
	}
	
	//延时播放音效
	final void playSoundDelayed(String name, float seconds) {
		Message message = handler.obtainMessage();
		message.what = 0x2000000;
		message.obj = name;
		// The delay is converted to milliseconds, so 1.5 seconds posts after 1500 ms, and the
		// sound name travels in obj.
		handler.sendMessageDelayed(message, (long) (seconds * 1000));
	}
	
	private void goToScreen(String nextScreen, String param) {
		// Cleared first so that the onPause caused by finish leaves the music playing across the
		// transition.
		musicActive = false;
		finish();
		
		Intent intent = new Intent();
		intent.setClass(IntroScreen.this, CleanupScreen.class);
		intent.putExtra("next_screen", nextScreen);
		intent.putExtra("next_screen_param", param);
		startActivity(intent);
	}
	
	@Override
	public final void onReady() {
		//后台搭建3D场景
		new Thread(new Runnable() {
			@Override
			public void run() {
				cinema.load(IntroScreen.this);
				// Sent only after load has placed every car.
				handler.sendEmptyMessage(0x1000000 | 8);
			}
		}).start();
	}
	
	@Override
	public final void onProgress(int progress) {
		// Runs on the loading thread; the value is posted so the handler applies it rather than
		// this thread.
		Message message = handler.obtainMessage();
		message.what = 0x1000000 | 7;
		message.obj = Integer.valueOf(progress);
		handler.sendMessage(message);
	}
	
	@Override
	public final void sendEvent(int eventAction) {
		Message message = handler.obtainMessage();
		message.what = 0x8000000 | eventAction;
		handler.sendMessage(message);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.setActivity(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		contentLayout = new FrameLayout(this);
		setContentView(contentLayout);
		
		cinema = new IntroCinema(this);
		contentLayout.addView(cinema);
		
		//加载完毕前不响应触摸
		ui = new GameView(this, 102, false, this, null);
		// Keeps the overlay surface drawn above the cinema's GL surface.
		ui.setZOrderOnTop(true);
		contentLayout.addView(ui);
		
		app.ui.FloatUtil.init(this, contentLayout);
		
		handler = new IntroHandler(this);
		
		MusicManager.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.clearActivity(this);
		
		if (ui.getLoop() != null) {
			ui.getLoop().stop();
			ui.getLoop().getScreen().dispose();
		}
		// Empties the 3D world and drops the car references along with the activity.
		cinema.clear();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToMainMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A GLSurfaceView has to be paused and resumed with its activity so that its render thread
		// stops and restarts.
		cinema.onPause();
		if (musicActive) {
			MusicManager.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		cinema.onResume();
		MusicManager.resume();
	}
}
