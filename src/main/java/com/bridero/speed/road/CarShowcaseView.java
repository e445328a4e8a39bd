/*
 * Shows the chosen car on a turning platform in its own GL view. Setters on the UI thread write
 * volatile fields, and onDrawFrame on the GL thread reads them. Each frame it rebuilds the car if
 * the wanted index differs from the shown one, eases the angle and camera distance, then draws.
 * Touch turns the car only when enabled, and release takes the scene apart on the GL thread.
 */
package com.bridero.speed.road;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.AssetLoader;
import com.bridero.speed.core.CarModel;
import com.raldador.race_mm2.app.SelectCarScreen;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

/**
 * 选车界面的3D展台：选中的赛车（AssetLoader 的车身、前后轮和阴影）在转台上慢慢转动，
 * 预览模式下可用手指拖动旋转，升级模式下镜头拉近到侧面。
 * The setters run on the UI thread; the scene is changed on the GL thread in onDrawFrame.
 */
public final class CarShowcaseView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/** 转台自转速度（弧度/秒） */
	private static final float TURN_SPEED = 0.5f;
	/** 拖动一个像素转过的角度 */
	private static final float DRAG_TURN = 0.01f;
	/** 升级模式下赛车停在侧面 */
	private static final float UPGRADE_ANGLE = (float) (Math.PI / 2);
	/**
	 * Camera distances for the normal and zoomed views; the camera sits 35% of the distance above
	 * the origin and the full distance behind it.
	 */
	private static final float FAR = 14f, NEAR = 9f;
	private static final RGBColor BACKGROUND = new RGBColor(0, 0, 0);
	private static final RGBColor UPGRADE_GLOW = new RGBColor(60, 60, 120);
	private static final RGBColor NO_GLOW = new RGBColor(0, 0, 0);

	private final SelectCarScreen screen;
	private World world;
	private FrameBuffer buffer;
	private Object3D turntable;
	private Object3D body;
	private long lastFrame;

	/**
	 * -1 means no car has been requested; only values of 0 and up trigger a build.
	 */
	private volatile int wantedCar = -1;
	/**
	 * Used only on the GL thread; it is set to -1 when the surface is recreated so the car is
	 * rebuilt in the new world.
	 */
	private int shownCar = -1;
	private volatile float angle;
	private volatile float distance = FAR;
	private volatile boolean touchEnabled, upgradeMode, zoomed, upgradeShown, dragging;
	private float downX, lastX;

	public CarShowcaseView(SelectCarScreen screen) {
		super(screen);
		this.screen = screen;
		setRenderer(this);
	}

	/** 换车并回到正面的起始角度 */
	public void selectCar(int index) {
		angle = 0;
		showCar(index);
	}

	/** 换车，保持当前角度 */
	public void showCar(int index) {
		wantedCar = index;
		// Purchased cars get the glow tint, so changing cars also resets the glow to match
		// ownership.
		upgradeShown = PlayerProfile.getInstance().cars[index].purchased;
	}

	/** 升级完成后显示升级效果 */
	public void setUpgradeShown(boolean shown) {
		upgradeShown = shown;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		// Clears any drag in progress so that a later release is not taken for the end of a drag.
		dragging = false;
	}

	/** 升级模式：赛车转到侧面，镜头拉近 */
	public void setUpgradeMode(boolean upgrade) {
		upgradeMode = upgrade;
		// Entering upgrade mode forces the zoom; leaving it keeps whatever zoom is set.
		if (upgrade)
			zoomed = true;
	}

	public void setZoomed(boolean zoom) {
		zoomed = zoom;
	}

	/**
	 * Preview mode (touch enabled): a drag turns the car, a tap without a drag ends the preview
	 * (message 31 to the screen).
	 */
	public void handleTouch(MotionEvent event) {
		if (!touchEnabled)
			return;
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts as a drag only once the finger is more than 10 px from where it
			// touched down. After that, each pixel turns the car 0.01 rad, so a 100 px swipe turns
			// it 1 rad.
			if (Math.abs(x - downX) > 10)
				dragging = true;
			if (dragging)
				angle += (x - lastX) * DRAG_TURN;
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// A release without a drag is a tap, which sends command 31 to the screen.
			if (!dragging)
				screen.postCommand(31, 0);
			dragging = false;
			break;
		}
	}

	public void release() {
		// Queued onto the GL thread so the world and frame buffer are not freed while a frame is
		// being drawn.
		queueEvent(new Runnable() {
			public void run() {
				if (world != null)
					world.removeAll();
				if (buffer != null)
					buffer.dispose();
				buffer = null;
			}
		});
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		world = new World();
		new Light(world).setIntensity(200, 200, 200);
		shownCar = -1;
		lastFrame = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (buffer != null)
			buffer.dispose();
		buffer = new FrameBuffer(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// Time is taken before the buffer check, so frames skipped while there is no buffer do not
		// add up to one large step later.
		float dt = (now - lastFrame) / 1000f;
		lastFrame = now;
		if (buffer == null)
			return;
		if (wantedCar != shownCar && wantedCar >= 0)
			buildCar(wantedCar);

		if (upgradeMode)
			angle += (UPGRADE_ANGLE - angle) * Math.min(1, dt * 4);
		else if (!dragging)
			angle += TURN_SPEED * dt;
		float target = zoomed ? NEAR : FAR;
		distance += (target - distance) * Math.min(1, dt * 4);

		if (turntable != null) {
			// The rotation is rebuilt each frame from the absolute angle rather than adding up
			// increments.
			turntable.clearRotation();
			turntable.rotateY(angle);
		}
		if (body != null)
			body.setAdditionalColor(upgradeShown ? UPGRADE_GLOW : NO_GLOW);
		world.getCamera().setPosition(new SimpleVector(0, -distance * 0.35f, -distance));
		world.getCamera().lookAt(new SimpleVector(0, 0, 0));

		buffer.clear(BACKGROUND);
		world.renderScene(buffer);
		world.draw(buffer);
		buffer.display();
	}

	/** 把赛车的各部件复制到转台上（共享网格） */
	private void buildCar(int index) {
		// Removes every part of the previous car before the new one is added.
		world.removeAll();
		CarModel model = AssetLoader.getInstance().getCar(index);
		// The dummy pivot carries the rotation; every part is its child, so rotating it turns the
		// whole car.
		turntable = Object3D.createDummyObj();
		body = add(model.getBody());
		add(model.getFrontWheel());
		add(model.getRearWheel());
		add(model.getShadow());
		shownCar = index;
	}

	private Object3D add(Object3D part) {
		// A model may lack a part; missing parts are skipped, and body stays null if the body is
		// missing.
		if (part == null)
			return null;
		// A separate object is made for each part, so parenting it to the turntable affects only
		// this view's copy.
		Object3D copy = new Object3D(part);
		turntable.addChild(copy);
		world.addObject(copy);
		return copy;
	}
}
