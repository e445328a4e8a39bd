/*
 * Drives the race from the GL thread. Each frame it measures real elapsed time, caps it, scales it
 * by an eased slow-motion factor and advances GameView3D. It then applies steering and draws the
 * sky, world, overlay and HUD in that order. setTimeScale and reset change the factor that later
 * frames ease toward.
 */
package com.bridero.speed.road;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.bridero.speed.car.SpriteLayout;
import com.threed.jpct.FrameBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL渲染器:每帧按时间缩放推进GameView3D,读取玩家转向,绘制世界、叠加效果与HUD。
 */
final class GameRenderer implements GLSurfaceView.Renderer {
	private final GameView3D view;
	private FrameBuffer buffer;
	/**
	 * -1 marks that no frame has run since the surface was created, so the first frame advances by
	 * zero.
	 */
	private long lastFrameMs = -1;
	private float timeScale = 1.0f;// 慢放倍率
	private float targetScale = 1.0f;
	private float rampRate;// 每秒向目标倍率变化的幅度

	GameRenderer(GameView3D view) {
		this.view = view;
	}

	// 慢放:rampSeconds<=0时立即生效,否则在rampSeconds秒内过渡到scale
	void setTimeScale(boolean slow, float scale, float rampSeconds) {
		targetScale = scale;
		if (rampSeconds <= 0.0f) {
			timeScale = scale;
		} else {
			// The rate is chosen so the whole gap closes in rampSeconds: going from 1.0 to 0.3
			// over 0.5 s gives 1.4 per second, so a 0.1 s frame moves 0.14.
			rampRate = Math.abs(scale - timeScale) / rampSeconds;
		}
	}

	void reset() {
		// Snaps straight to normal speed and leaves no ramp pending.
		timeScale = 1.0f;
		targetScale = 1.0f;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		lastFrameMs = -1;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (buffer != null) {
			buffer.dispose();
		}
		buffer = new FrameBuffer(gl, width, height);
		// HUD的精灵表需在RaceHud创建前按屏幕缩放
		SpriteLayout.scaleToScreen(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// 一帧最多推进0.1秒,加载或切回后台后的长间隔不会让赛车跳跃
		float frameTime = lastFrameMs < 0 ? 0.0f : Math.min(0.1f, (now - lastFrameMs) * 0.001f);
		lastFrameMs = now;
		if (!view.running) {
			// Time is still recorded while the game is not running, so resuming does not produce
			// one large step.
			return;
		}
		if (timeScale != targetScale) {
			// Moves toward the target by the rate times the real frame time, clamped at the target
			// so it never overshoots.
			timeScale = targetScale > timeScale ? Math.min(targetScale, timeScale + rampRate * frameTime)
					: Math.max(targetScale, timeScale - rampRate * frameTime);
		}
		float dt = frameTime * timeScale;
		GameView3D.updateFrame(view, buffer, dt);
		// 转向量带符号(左为正),由updateControl每帧衰减
		if (view.screen != null && view.screen.isSteering()) {
			view.updatePlayer(view.screen.getSteerSpeed());
		}
		// Order matters: the sky goes behind the world, the overlay over the world, and the HUD on
		// top.
		buffer.clear();
		if (view.world != null) {
			if (view.daySky != null) {
				view.daySky.render(view.world, buffer);
			}
			view.world.renderScene(buffer);
			view.world.draw(buffer);
		}
		// Overlay and HUD receive the scaled dt, so they slow down along with the game.
		GameView3D.drawOverlay(view, buffer, dt);
		if (view.hud != null) {
			view.hud.update(dt);
			view.hud.draw(buffer);
		}
		buffer.display();
	}
}
