/*
 * Hosts the surface that a GameLoop draws on and feeds touch input into Defaults. Whenever the
 * surface is created or changed, it fixes the design size at 800x480, takes the landscape screen
 * size as the actual size, and recomputes the scale and canvas bounds. The loop is created only on
 * the first surfaceCreated, and the callback's onReady is called after that. GameLoop reads the
 * screen id, callback and extra back through package getters.
 */
package com.bridero.speed.xui.core;

import app.ui.Defaults;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 游戏界面视图
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	//当前场景
    private int screenId;
    //设置是否可以点击屏幕
    private boolean touchEnabled;
    //点击屏幕行为事件
    private ScreenCallback callback;
	//游戏实体类
	private GameLoop loop;

	/**
	 * Replaced by the holder passed to every surface callback.
	 */
	private SurfaceHolder holder;
	private Object extra;
	
	//画布区域
	private Rect bounds = new Rect();
	
	/**典型构造函数**/
	public GameView(Context context, final int screenId, final ScreenCallback callback, final Object extra) {
		// Touch handling is on unless the longer constructor says otherwise.
		this(context, screenId, true, callback, extra);
	}
	
	/**构造函数**/
	public GameView(Context context, final int screenId, final boolean touchEnabled, final ScreenCallback callback, final Object extra) {
		super(context);
		
		this.screenId = screenId;
		this.touchEnabled = touchEnabled;
		this.callback = callback;
		this.extra = extra;
		
		// Registering here makes the surface lifecycle drive the setup and the creation of the
		// loop.
		holder = getHolder();
		holder.addCallback(this);
		//透明
		holder.setFormat(PixelFormat.TRANSPARENT);
	}
	
	////////////////////////////////tools/////////////////////////////////
	// 根据actualWidth, actualHeight, designWidth, designHeight计算缩放与画布区域
	private void configureSurface(final SurfaceHolder holder) {
		// The offsets are always reset to zero, so w and h equal the design size and bounds become
		// (0,0,800,480). Scale is actual over design; for example, 1280x720 gives 1.6 and 1.5.
		Defaults.offsetX = 0;
		Defaults.offsetY = 0;
		Defaults.scaleX = (float) Defaults.actualWidth / Defaults.designWidth;
		Defaults.scaleY = (float) Defaults.actualHeight / Defaults.designHeight;
		
		final int w = Defaults.designWidth + Defaults.offsetX * 2;
		final int h = Defaults.designHeight + Defaults.offsetY * 2;
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = w;
		bounds.bottom = h;
		
		// Asks for a surface buffer of the design size; the system stretches it over the view.
		holder.setFixedSize(w, h);
	}
	
	/**
	 * 获取holder
	 */
	public final SurfaceHolder getSurfaceHolder() {
		return holder;
	}
	
	public final void setTouchEnabled(final boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}
	
	/**
	 * 获得GameLoop
	 * @return
	 */
	public final GameLoop getLoop() {
		return loop;
	}
	
	/**
	 * 获得bounds
	 * @return
	 */
	final Rect getBounds() {
		return bounds;
	}
	
	/**
	 * 获得callback
	 * @return
	 */
	final ScreenCallback getCallback() {
		return this.callback;
	}
	
	final Object getExtra() {
		return this.extra;
	}
	
	/************************************
	 * 重载监听点击
	 ***********************************/
	//仅仅做简单的消息传递
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Every event is forwarded whatever touchEnabled says. Returning false only tells Android
		// to stop sending the rest of that gesture.
		Defaults.dispatchTouch(event, System.currentTimeMillis());
		
		return touchEnabled;
	}

	/************************************
	 * SurfaceView调用
	 ***********************************/
	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		this.holder = holder;
		
		// 配置相关游戏参数
		final int w = getWidth();
		final int h = getHeight();
		Defaults.designWidth = 800;
		Defaults.designHeight = 480;
		// Taking the max and min gives landscape values in either orientation; for example,
		// 480x800 becomes 800x480.
		Defaults.actualWidth = Math.max(w, h);
		Defaults.actualHeight = Math.min(w, h);
		configureSurface(holder);
		
		// The loop is built once per view. It is built before onReady runs, so callbacks can
		// already read a loaded screen from getLoop().
		if (loop == null) {
			loop = new GameLoop(screenId);
			loop.attachView(this);
			
			// 准备就绪
			if (callback != null) {
				callback.onReady();
			}
		}
		
		holder.setSizeFromLayout();
		
		// Sizes the view itself to the actual landscape screen inside its FrameLayout parent.
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			Defaults.actualWidth, Defaults.actualHeight);
		this.setLayoutParams(lp);
	}
	
	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
		// Repeats the sizing from surfaceCreated but never creates a new loop.
		this.holder = holder;
		
		// 配置相关游戏参数
		final int width = getWidth();
		final int height = getHeight();
		Defaults.designWidth = 800;
		Defaults.designHeight = 480;
		Defaults.actualWidth = Math.max(width, height);
		Defaults.actualHeight = Math.min(width, height);
		configureSurface(holder);
	}
	
	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		// Only the holder is kept here. The loop is stopped by the hosting activity's onDestroy.
		this.holder = holder;
	}

}
