package com.bridero.speed.xui.core;

import app.ui.FloatUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bridero.speed.core.Utils;

public class SpeedActivity extends Activity {

	public static SpeedActivity instance; //Activity实例
	public static String filesPath;       //文件目录
	private static FrameLayout contentLayout; //布局
	static GameView gameView; //游戏View
	
	public SpeedActivity() {
		instance = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SpeedActivity.filesPath = getFilesDir().getAbsolutePath();
		
		// 去掉标题栏并全屏，保持屏幕常亮
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		//布局
		contentLayout = new FrameLayout(this);
		
		//FrameLayout内的Activity
		setContentView(contentLayout);
		
		gameView = new GameView(this, 101, null, null);
		
		contentLayout.addView(gameView);
		
		//音量键控制音乐音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//初始化
		FloatUtil.init(SpeedActivity.instance, contentLayout);
		
		//初始化工具类
		Utils.setActivity(this);
		Utils.setAppContext(getApplicationContext());
	}

	/**
	 * 按退出键处理，返回是否处理了
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int BACK_BUTTON = KeyEvent.KEYCODE_BACK;
		
		if (gameView.getLoop() == null) {
			return false;
		}
		 
		if (keyCode == BACK_BUTTON) {
			AlertDialog.Builder alertExitBuilder =
				new AlertDialog.Builder(this);
			alertExitBuilder.setTitle("亲~");
			alertExitBuilder.setMessage("确定要离开游戏么~？");
			alertExitBuilder.setNegativeButton("取消",
					new CancelExitListener(this));
			alertExitBuilder.setPositiveButton("确定",
					new ConfirmExitListener(this));
			alertExitBuilder.show();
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
			gameView.getLoop().pause();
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
	}	
}
