/*
 * Runs one game screen on its own thread and keeps it updating and drawing at a steady frame rate.
 * attachView picks and loads the screen for the stored id, disposes any earlier screen, starts the
 * thread and measures the centred hint text. Each pass of run refreshes Defaults, reads one touch
 * event, advances SceneManager and the screen, draws into the view's locked surface canvas, and
 * then sleeps out the rest of the frame. pause() or a screen call can freeze updating and drawing;
 * resume() or a tap that goes down and then up ends it. stop() clears the volatile running flag,
 * so the thread leaves the loop after its current pass.
 */
package com.bridero.speed.xui.core;

import app.anim.FrameListener;
import app.anim.Sprite;
import app.core.TouchUpdatable;
import app.base.Updatable;
import app.effect.Action;
import app.effect.GameEventListener;
import app.effect.SceneManager;
import app.effect.Transformable;
import app.ui.Defaults;
import app.ui.FloatUtil;
import app.system.TextFont;
import app.ui.TouchEvent;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.achieve.AchieveScreen;
import com.bridero.speed.xui.achieve.CarScreen;
import com.bridero.speed.xui.achieve.IntroPanel;
import com.bridero.speed.xui.achieve.LevelSelectScreen;
import com.bridero.speed.xui.achieve.MainMenuView;
import com.bridero.speed.xui.achieve.MainScreen;
import com.bridero.speed.xui.achieve.RankScreen;

/**
 * 游戏主循环
 */
public final class GameLoop implements Updatable, FrameListener, GameEventListener, Runnable {
	//当前画面
	private TouchUpdatable currentScreen;
	//子线程
	private Thread thread = null;
	//循环运行中
	private volatile boolean running = false;
	//所需画布
	private Canvas canvas = null;
	
	//游戏暂停
	private boolean paused = false;
	//暂停时的触摸计数，按下后抬起才恢复
	private int pauseCounter;
	//显示fps
	int frameCount, fps;
	/**
	 * Milliseconds spent by the frames counted so far, sleep included; reset with frameCount every
	 * ten frames.
	 */
	long fpsAccumTime;
	//加载中时不处理输入
	private boolean showLoading = false;
	//在屏幕中显示的点击屏幕提示文字
	private TextFont textFont;
	//点击屏幕提示字符串
	private final String hintText = "点击屏幕继续";
	//点击屏幕提示位置
	private int textX;
	private int textY;
	//游戏视图
	private GameView view;
	//屏幕ID
	private int screenId;
	//间隔时间
	private long sleepTime;
	//帧发生时间
	private long frameStartTime;
	//每帧间隔(毫秒)
	private int frameDelayMs = 33;
	//帧间隔缩放
	private float speedScale = 1f;
	
	/**
	 * Stays empty until the first ten frames have been timed, then holds the latest measured rate.
	 */
	String fpsText = ""; 
    //时间分片
	private float delta, defaultDelta = 0.033f;
    //是否使用真实时间分片
    private final boolean useRealDelta = Utils.isBelowApi14();
	
	/**
	 * 构造函数
	 * @param screenId
	 */
	public GameLoop(int screenId) {
		Defaults.register(this);
		// The first frame uses the fixed 0.033 s step, because no frame time has been measured
		// yet.
		delta = defaultDelta;
		this.screenId = screenId;
	}

	/**
	 * 更新输入
	 */
	private void updateInput() {
		// While loading, no event is fetched at all, so nothing is handed to the screen or to the
		// pause logic.
		if (showLoading) {
			return;
		}
		TouchEvent event = Defaults.getEvent();
		if(event == null) {
			return;
		}
		
		// Only a down followed by an up resumes the game. A lone up, such as a finger lifted after
		// it was pressed before the pause, leaves it paused.
		if (paused) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pauseCounter = 1;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP &&
					pauseCounter == 1) {
					paused = false;
					pauseCounter = 0;
			}
		}
		else {
			if (currentScreen != null) {
				currentScreen.onTouch(event);
				Defaults.consume();
			}
		}//pause判断结束
	}
	
	/**
	 * 设置暂停
	 */
	public void pause() {
		paused = true;
	}
	
	/**
	 * 设置游戏恢复
	 */
	public void resume() {
		paused = false;
	}
	
	/**
	 * 获得当前画面
	 * @return
	 */
	public TouchUpdatable getScreen() {
		return currentScreen;
	}

	/**
	 * 设置帧间隔
	 */
	public final void setFrameDelay(int frameDelay) {
		// The given delay is multiplied by speedScale. For example, 33 with a scale of 3 gives 99
		// ms per frame. A call made before attachView sets the scale for id 102 still uses 1.
		frameDelayMs = (int)(frameDelay * speedScale);
	}
	/************************************
	 * 帧监听
	 ***********************************/
	@Override
	public final void onFrame(Sprite source, int index) {
		
	}
	
	/************************************
	 * 动画结束
	 ***********************************/
	@Override
	public final void onEnd(Sprite source) {
	}
	
	/************************************
	 * 特效结束监听
	 ***********************************/
	@Override
	public final void onEffectFinished(Action action, Transformable transformable) {
	}

	/**
	 * 加载界面
	 * @param view
	 */
	public final void attachView(GameView view) {
		this.view = view;
		
		// Ids 101 to 107 each select one screen. In every branch the old screen is disposed and
		// the new one is loaded before it is stored, so the loop only ever sees a loaded screen.
		if (screenId == 101) {
			TouchUpdatable screen = new MainMenuView(view.getCallback());
			//释放旧画面
			if (currentScreen != null) {
				currentScreen.dispose();
				System.gc();
			}
			screen.onLoad();
			currentScreen = screen;
		}		
		else if (screenId == 103) {
			TouchUpdatable screen = new CarScreen(view.getCallback(), view.getExtra());
			//释放旧画面
			if (currentScreen != null) {
				currentScreen.dispose();
				System.gc();
			}
			screen.onLoad();
			currentScreen = screen;
		}
		else if (screenId == 104) {
			TouchUpdatable screen = new LevelSelectScreen(view.getCallback());
			//释放旧画面
			if (currentScreen != null) {
				currentScreen.dispose();
				System.gc();
			}
			screen.onLoad();
			currentScreen = screen;
		}
		else if (screenId == 105) {
			TouchUpdatable screen = new MainScreen(view.getCallback());
			//释放旧画面
			if (currentScreen != null) {
				currentScreen.dispose();
				System.gc();
			}
			screen.onLoad();
			currentScreen = screen;
		}
		else if (screenId == 102) {
			// On the older API path, later setFrameDelay calls for the intro panel become three
			// times longer.
			if(Utils.isBelowApi14()) {
				speedScale = 3f;
			}
			TouchUpdatable screen = new IntroPanel(view.getCallback());
			//释放旧画面
			if (currentScreen != null) {
				currentScreen.dispose();
				System.gc();
			}
			screen.onLoad();
			currentScreen = screen;
		}		
		else if (screenId == 106) {
			TouchUpdatable screen = new AchieveScreen(view.getCallback());
			//释放旧画面
			if (currentScreen != null) {
				currentScreen.dispose();
				System.gc();
			}
			screen.onLoad();
			currentScreen = screen;
		}
		else if (screenId == 107) {
			TouchUpdatable screen = new RankScreen(view.getCallback());
			//释放旧画面
			if (currentScreen != null) {
				currentScreen.dispose();
				System.gc();
			}
			screen.onLoad();
			currentScreen = screen;
		}
		else {
			// An unknown id throws before running is set, so no thread is started.
			throw new IllegalArgumentException("Invalid Screen!");
		}
		// running must be true before the thread starts; otherwise run would exit at once.
		running = true;
		thread = new Thread(this);
		thread.start();
		
		textFont = new TextFont(36);
		// Centres the hint on the 800x480 design area. For example, a text width of 200 gives x =
		// 400 - 100 = 300, and y is 240 minus half the font height.
		textX = Defaults.designWidth / 2 - this.textFont.measureWidth(hintText) / 2;
		textY = Defaults.designHeight / 2 - this.textFont.getHeight() / 2;
	}

	/************************************
	 * 线程运行入口
	 ***********************************/
	@Override
	public final void run() {
		//内部存在循环
		while (running) {
			//java.lang.System时钟，毫秒
			frameStartTime = System.currentTimeMillis();
			
			// 更新全局状态
			Defaults.update();
			
			//如果游戏处于暂停，只处理输入
			if (paused) {
				updateInput();
			}
			else {
				//更新输入 					
				updateInput();
				
				// 更新当前屏幕
				float frameDelta = delta;
				// SceneManager gets the step in seconds, and the screen updates only after it, and
				// only when a screen exists.
				if (currentScreen != null) {
					SceneManager.getInstance().update(frameDelta);
					currentScreen.update();
				}
				
				// 显示
				// 锁定画布
				if (view != null) {
					// Drawing holds the holder's lock. Only the bounds rectangle that GameView
					// computes is locked.
					synchronized (view.getSurfaceHolder()) {
						canvas = view.getSurfaceHolder().lockCanvas(view.getBounds());
							
						// lockCanvas returns null when no surface is ready. That frame then draws
						// nothing but still sleeps and is counted.
						if (canvas != null) {
							canvas.setDrawFilter(FloatUtil.drawFilter);
							canvas.drawColor(0xff000000);
							
							try {
								
								if (canvas != null) {
									// Moves the origin by the offsets and clips to the design
									// size, so screens draw in 800x480 design coordinates.
									canvas.translate(Defaults.offsetX, Defaults.offsetY);
									
									canvas.clipRect(0, 0, Defaults.designWidth, Defaults.designHeight);
									
									//屏幕显示
									if (currentScreen != null) {
										currentScreen.draw(canvas,FloatUtil.getPaint());
									}
								}
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
							finally {
								// Posting in finally releases the canvas even when drawing throws,
								// so the next frame can lock it again.
								view.getSurfaceHolder().unlockCanvasAndPost(canvas);
							}
						}
					}
				}
			}
			
			//当前帧结束时间
			long frameEndTime = System.currentTimeMillis();
			
			// On the older API, delta is the measured work time in seconds but never below 0.033.
			// For example, 50 ms of work gives 0.05.
			if (useRealDelta) {
                delta = Math.max((frameEndTime - frameStartTime) * 0.001f, defaultDelta);
            } else {
                delta = defaultDelta;
            }
			
			//等待到规定时间
			sleepTime = frameDelayMs - (frameEndTime - frameStartTime);
			// Sleeps for whatever remains of the frame. For example, 33 ms with 20 ms of work
			// sleeps 13 ms; work that overruns the frame sleeps 0.
			if (sleepTime < 0) {
				sleepTime = 0;
			}

			//系统睡眠
			try {
				// An interrupted sleep is swallowed and the loop carries on.
				Thread.sleep(sleepTime);
			}
			catch (Exception ex) {
			}
			
			frameCount++;
			// Measured from the frame's start after sleeping, so the total covers whole frame
			// periods.
			fpsAccumTime += System.currentTimeMillis() - frameStartTime;
			if (frameCount == 10) {
				// Calculate real FPS
				fps = (int)(10000 / fpsAccumTime);
				fpsText = "fps: " + fps;
				
				// Reset local variables
				frameCount = 0;
				fpsAccumTime = 0;
			}
		}
	}
	
	/**
	 * 停止游戏函数
	 */
	public final void stop() {
		// Only the flag is cleared and the thread is not joined, so the current pass may still
		// finish after this returns.
		running = false;
	}
}
