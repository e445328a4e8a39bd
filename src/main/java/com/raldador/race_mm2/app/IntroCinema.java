/*
 * Animates the opening 3D scene. load places the cars on a background thread. The screen's handler
 * steers the camera and cars through the synchronized setters. onDrawFrame, on the render thread,
 * applies speeds and pending moves each frame and then draws. All shared state is guarded by the
 * instance lock, and nothing moves until start is called.
 */
package com.raldador.race_mm2.app;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.bridero.speed.core.AssetLoader;
import com.bridero.speed.core.ProgressListener;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 故事开场的3D场景：六辆车停在起跑线上，IntroHandler按剧情推动镜头和车辆。
 * 车辆沿 -z 方向前进；速度单位为每秒。
 */
final class IntroCinema extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final int CAR_COUNT = 6;

	private final World world = new World();
	private FrameBuffer buffer;
	final Object3D[] cars = new Object3D[CAR_COUNT];
	//各车巡航速度
	private final float[] carSpeeds = new float[CAR_COUNT];
	//各车剩余的移动距离和每秒移动量
	private final float[] moveLeft = new float[CAR_COUNT];
	private final float[] moveRate = new float[CAR_COUNT];
	private float cameraZ = 12f;
	private float cameraSpeed;
	private int phase;
	private boolean running;
	private long lastFrame;

	IntroCinema(Context context) {
		super(context);
		setRenderer(this);
	}

	/**
	 * 用已加载的车型搭建场景，每放一辆车报告一次进度。
	 */
	void load(ProgressListener listener) {
		listener.onProgress(0);
		for (int i = 0; i < CAR_COUNT; i++) {
			Object3D car = AssetLoader.getInstance().getCar(i).getBody().cloneObject();
			// 两排三列
			car.translate((i % 3 - 1) * 6f, 0f, (i / 3) * 10f);
			// Locked because onDrawFrame may be walking the cars array on the render thread at the
			// same moment.
			synchronized (this) {
				cars[i] = car;
				world.addObject(car);
			}
			// Integer division reports 16, 33, 50, 66, 83 and finally 100.
			listener.onProgress((i + 1) * 100 / CAR_COUNT);
		}
	}

	synchronized void start() {
		running = true;
	}

	synchronized void setPhase(int phase) {
		this.phase = phase;
	}

	synchronized void setCameraSpeed(float speed) {
		cameraSpeed = speed;
	}

	/** 车辆在 seconds 秒内沿 z 移动 dz。 */
	synchronized void moveCar(int car, int dz, float seconds) {
		moveLeft[car] = dz;
		// For dz = -30 over 2 seconds the rate is -15 per second. A zero duration gives an
		// infinite rate, which the clamp in onDrawFrame turns into a jump within one frame.
		moveRate[car] = dz / seconds;
	}

	synchronized void setCarSpeed(int car, float speed) {
		carSpeeds[car] = speed;
	}

	/** 所有移动立即到达终点。 */
	synchronized void finish() {
		for (int i = 0; i < CAR_COUNT; i++) {
			if (cars[i] != null) {
				// Applies whatever distance is still outstanding, so each car lands exactly on its
				// target.
				cars[i].translate(0f, 0f, moveLeft[i]);
			}
			moveLeft[i] = 0f;
		}
	}

	synchronized void stopAll() {
		running = false;
		cameraSpeed = 0f;
		for (int i = 0; i < CAR_COUNT; i++) {
			carSpeeds[i] = 0f;
			moveLeft[i] = 0f;
		}
	}

	synchronized void clear() {
		world.removeAll();
		for (int i = 0; i < CAR_COUNT; i++) {
			cars[i] = null;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Resets the clock so the first frame's dt does not include the time spent setting up.
		lastFrame = System.currentTimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (buffer != null) {
			buffer.dispose();
		}
		buffer = new FrameBuffer(gl, width, height);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		long now = System.currentTimeMillis();
		// Steps scale with the wall-clock seconds since the last frame, so motion speed does not
		// depend on frame rate.
		float dt = (now - lastFrame) / 1000f;
		lastFrame = now;
		if (running) {
			cameraZ += cameraSpeed * dt;
			for (int i = 0; i < CAR_COUNT; i++) {
				if (cars[i] == null) {
					continue;
				}
				// A positive cruise speed moves the car toward -z.
				float dz = -carSpeeds[i] * dt;
				if (moveLeft[i] != 0f) {
					float step = moveRate[i] * dt;
					// Clamps the last step so a car never overshoots: with 5 left, a rate of 10
					// and dt of 0.6, the step of 6 becomes 5.
					if (Math.abs(step) >= Math.abs(moveLeft[i])) {
						step = moveLeft[i];
					}
					moveLeft[i] -= step;
					dz += step;
				}
				cars[i].translate(0f, 0f, dz);
			}
		}
		// The camera follows cameraZ even while stopped and looks 20 units further along -z.
		world.getCamera().setPosition(new SimpleVector(0f, -6f, cameraZ));
		world.getCamera().lookAt(new SimpleVector(0f, 0f, cameraZ - 20f));
		// Until onSurfaceChanged creates a buffer, frames only advance the motion and draw
		// nothing.
		if (buffer != null) {
			buffer.clear();
			world.renderScene(buffer);
			world.draw(buffer);
			buffer.display();
		}
	}
}
