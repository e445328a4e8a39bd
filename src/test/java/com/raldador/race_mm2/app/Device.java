/*
 * Simulates the device around the program, with frames() as its only clock. Each frame sleeps,
 * runs the main Looper for 33 ms, follows started and finished Activities, hands new SurfaceViews
 * their surfaces, sends the held tilt, draws every GL renderer, drains the Looper and logs new
 * toasts and dialogs. Taps, drags, keys and dialog presses each end with a few frames, so their
 * effects have run before the caller looks. stack mirrors the back stack with the top last.
 * surfaces ties each known SurfaceView to its drawable Screen. shown gathers report lines until
 * state() drains them.
 */
package com.raldador.race_mm2.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part, as Robolectric leaves it to the start and the tests: an
 * 800×480 landscape screen, the launcher Activity started from the manifest, each SurfaceView's
 * surface callbacks with a surface that can be drawn on, each GLSurfaceView Renderer's callbacks
 * every frame, the raw media known to
 * the media player, the Activities started and finished followed as Android does, the main Looper
 * idled as time passes, touches, keys, dialog buttons and the accelerometer.
 */
public final class Device {
	/**
	 * At 33 ms a frame the device runs about 30 frames a second. WIDTH and HEIGHT count pixels as
	 * well as dp, because the qualifiers pick mdpi.
	 */
	public static final int WIDTH = 800, HEIGHT = 480, FRAME_MS = 33;

	private final Application app;
	/**
	 * Holds the controllers in start order with the top Activity last; start() and follow() keep
	 * it in step with Android's lifecycle calls.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * A null value marks a GLSurfaceView, whose frames go through renderers instead. Insertion
	 * order fixes the order in which shot() draws surfaces and state() lists screens.
	 */
	private final Map<SurfaceView, Screen> surfaces = new LinkedHashMap<>();
	private final List<GLSurfaceView.Renderer> renderers = new ArrayList<>();
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Null until tilt() is first called; from then on every frame sends it.
	 */
	private float[] tilt;
	/**
	 * Counts how many of the application's shown toasts are already in shown, so each toast is
	 * reported only once.
	 */
	private int toastsSeen;
	/**
	 * The dialog that was showing at the last frame, or null. A dialog that is hidden and then
	 * shown again is reported again.
	 */
	private Dialog dialogSeen;
	private final List<String> shown = new ArrayList<>();

	public Device() {
		// mdpi makes one dp one pixel, so the 800×480 dp landscape screen is also 800×480 px.
		RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-land-mdpi");
		app = RuntimeEnvironment.getApplication();
		// Registering the sensor lets the program's SensorManager listeners bind to it, which
		// tilt() then feeds.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// every R.raw entry plays as a 10 min medium: a looping track never wraps within a run, where
		// Robolectric's looping player would multiply its pending messages at each wrap
		for (Field f : rawResources()) {
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + ReflectionHelpers.getStaticField(f)),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
	}

	private Field[] rawResources() {
		try {
			// Returns every public field of the app package's R$raw class. Without such a class,
			// no media is registered.
			return Class.forName(app.getPackageName() + ".R$raw").getFields();
		} catch (ClassNotFoundException e) {
			return new Field[0];
		}
	}

	/** Starts the manifest's launcher Activity as the home screen does. */
	public Device launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// start() builds the Activity through setup(), so it is already resumed when the first
		// frame runs the Looper and hands out surfaces.
		start(intent);
		frames(1);
		// Returned for chaining, as in new Device().launch().
		return this;
	}

	public Activity current() {
		// Null only once every Activity has finished or close() has run.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets ms of device time pass, one frame at a time. */
	public void waitMs(long ms) {
		// Counts whole frames, rounded down but never fewer than one: 1000 ms gives 30 frames, and
		// 10 ms gives 1.
		frames((int) Math.max(1, ms / FRAME_MS));
	}

	public void tap(int x, int y) {
		// Two frames pass between down and up and four after, so a tap costs six frames, about 200
		// ms of device time.
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(4);
	}

	public void drag(int x1, int y1, int x2, int y2, long ms) {
		// Sends one MOVE per frame, with points interpolated in integer arithmetic. A drag from y
		// 400 to 200 over 300 ms gives n = 9: the first move lands at 400 - 22 = 378 and the ninth
		// exactly at 200.
		int n = (int) Math.max(1, ms / FRAME_MS);
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= n; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(4);
	}

	/** The BACK key, to the shown dialog if any, else to the Activity. */
	public void back() {
		Dialog d = shownDialog();
		// Sends both DOWN and UP, as one key press brings, to the target chosen before the first
		// of them.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (d != null) {
				d.dispatchKeyEvent(e);
			} else {
				current().dispatchKeyEvent(e);
			}
		}
		frames(2);
	}

	/** Presses the shown dialog's positive (ok) or negative (cancel) button. */
	public void dialog(boolean ok) {
		Dialog d = shownDialog();
		if (!(d instanceof AlertDialog)) {
			throw new IllegalStateException("no dialog is shown");
		}
		((AlertDialog) d).getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		frames(2);
	}

	/** Types text into the shown dialog's text field. */
	public void type(String text) {
		Dialog d = shownDialog();
		// Searches only the shown dialog's views. With no dialog the root is null and the list is
		// empty, so the exception below is thrown.
		List<View> fields = views(d == null ? null : d.getWindow().getDecorView(), EditText.class);
		if (fields.isEmpty()) {
			throw new IllegalStateException("no text field is shown");
		}
		((EditText) fields.get(0)).setText(text);
		frames(1);
	}

	/** Holds the device at this acceleration (m/s², device axes) from now on. */
	public void tilt(float x, float y, float z) {
		tilt = new float[] {x, y, z};
		frames(2);
	}

	/** Writes target/shots/NAME.png: what the current Activity's surfaces show, on an 800×480 bitmap. */
	public File shot(String name) throws Exception {
		// Starts opaque black, so any area that no Screen draws, including GL views, stays black.
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xff000000);
		for (Map.Entry<SurfaceView, Screen> e : surfaces.entrySet()) {
			// Draws only the top Activity's surfaces that have a Screen; GL entries are null and
			// skipped.
			if (e.getKey().getContext() == current() && e.getValue() != null) {
				e.getValue().drawOn(canvas);
			}
		}
		// The path is relative to the working directory, and mkdirs creates target/shots on first
		// use.
		File file = new File("target/shots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The current Activity, its screen, and the toasts and dialog shown since the last call. */
	public String state() {
		StringBuilder s = new StringBuilder();
		Activity a = current();
		s.append(a == null ? "(no activity)" : a.getClass().getSimpleName());
		for (SurfaceView v : surfaces.keySet()) {
			// GameHooks supplies the game's 2D screen for GameView surfaces; other views give null
			// and add nothing.
			Object screen = GameHooks.screen(v);
			if (v.getContext() == a && screen != null) {
				s.append(" / ").append(screen.getClass().getSimpleName());
			}
		}
		for (String line : shown) {
			s.append("\n  ").append(line);
		}
		// Clearing here is what makes each call report only what came after the previous one.
		shown.clear();
		return s.toString();
	}

	/** Everything shown since the last state(): "toast: ..." and "dialog: ..." lines. */
	public List<String> shown() {
		// Returns the live list rather than a copy; the next state() empties it.
		return shown;
	}

	/** One frame of device time: the clocks move, the main Looper runs, Activities are followed. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			try {
				// The thread really sleeps each frame besides the Looper's simulated time, so a
				// run lasts as long in real time as in device time.
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Messages due within this frame run before Activities are followed and surfaces
			// handed out.
			shadowOf(Looper.getMainLooper()).idleFor(FRAME_MS, TimeUnit.MILLISECONDS);
			follow();
			surfaces();
			if (tilt != null) {
				// Sends a fresh copy of the held values every frame, so a listener that changes
				// its array can't alter the next reading; each event carries the current frame's
				// time.
				shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
						SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(tilt.clone())
								.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			}
			for (GLSurfaceView.Renderer r : new ArrayList<>(renderers)) {
				// Renderers get null for the GL10 argument, as they also do in surfaces().
				r.onDrawFrame(null);
			}
			// Drains everything the sensor events and renderer frames posted before toasts and
			// dialogs are checked.
			shadowOf(Looper.getMainLooper()).idle();
			watch();
		}
	}

	/** Ends every Activity, as when the process goes. */
	public void close() {
		// Only the top Activity is resumed, so only it is paused and stopped here. The Activities
		// below were stopped when they were covered and only need destroying.
		boolean top = true;
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			c.get().finish();
			if (top) {
				c.pause();
				stopped(c, true);
			} else {
				c.destroy();
			}
			top = false;
		}
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the event is recycled once the Activity has
		// dispatched it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		current().dispatchTouchEvent(e);
		e.recycle();
	}

	private void start(Intent intent) {
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null) {
			// As on Android, the covered Activity pauses before the new one is created and stops
			// only after the new one has resumed.
			top.pause();
		}
		Class<? extends Activity> cls;
		try {
			// Only explicit intents reach this point, because follow() logs intents without a
			// component instead.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		if (top != null) {
			// An Activity that finished before starting its successor leaves the stack and is also
			// destroyed.
			if (top.get().isFinishing()) {
				stack.remove(top);
			}
			stopped(top, top.get().isFinishing());
		}
	}

	/** Starts what was started, and lets finished Activities go, resuming the one below. */
	private void follow() {
		Intent next;
		// Drains every intent the app has started since the last frame, in order.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				shown.add("intent: " + next.getAction() + " " + next.getDataString());
			} else {
				start(next);
			}
		}
		// Walks from the top down, so removing an entry leaves the indexes still to visit
		// unchanged. Only a finishing top brings the Activity below it back through restart and
		// resume.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean top = i == stack.size() - 1;
				stack.remove(i);
				if (top) {
					c.pause();
					if (!stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().resume();
					}
				}
				stopped(c, true);
			}
		}
	}

	private void stopped(ActivityController<? extends Activity> c, boolean destroy) {
		// Loops over a copy, because matching entries are removed during the loop.
		for (SurfaceView v : new ArrayList<>(surfaces.keySet())) {
			if (v.getContext() == c.get()) {
				Screen screen = surfaces.remove(v);
				if (screen != null) {
					for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
						// The callbacks get back the same Screen they received as their holder in
						// surfaces().
						cb.surfaceDestroyed(screen);
					}
				}
				renderers.remove(renderer(v));
			}
		}
		// Always stops the Activity, and destroys it only when it is finishing or the device is
		// closing.
		c.stop();
		if (destroy) {
			c.destroy();
		}
	}

	/** Gives each SurfaceView of the top Activity its surface, and each GLSurfaceView's Renderer its frames. */
	private void surfaces() {
		Activity a = current();
		if (a == null) {
			return;
		}
		// Views are searched anew every frame, so a SurfaceView added later gets its surface at
		// the next frame; known views are skipped.
		for (View view : views(a.getWindow().getDecorView(), SurfaceView.class)) {
			SurfaceView v = (SurfaceView) view;
			if (surfaces.containsKey(v)) {
				continue;
			}
			GLSurfaceView.Renderer r = renderer(v);
			if (r != null) {
				// A GLSurfaceView gets no Screen; the null entry only marks it as known. Its
				// renderer gets the created and changed calls at 800×480, and from then on one
				// onDrawFrame per frame.
				surfaces.put(v, null);
				r.onSurfaceCreated(null, null);
				r.onSurfaceChanged(null, WIDTH, HEIGHT);
				renderers.add(r);
				continue;
			}
			Screen screen = new Screen(shadowOf(v).getFakeSurfaceHolder(), WIDTH, HEIGHT);
			surfaces.put(v, screen);
			// Each registered callback gets surfaceCreated and then surfaceChanged with the full
			// size, the order Android uses.
			for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
				cb.surfaceCreated(screen);
				cb.surfaceChanged(screen, android.graphics.PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			}
		}
	}

	private static GLSurfaceView.Renderer renderer(SurfaceView v) {
		// Reads GLSurfaceView's private renderer field; a plain SurfaceView gives null.
		return v instanceof GLSurfaceView ? ReflectionHelpers.getField(v, "mRenderer") : null;
	}

	/** Notes new toasts and a newly shown dialog. */
	private void watch() {
		List<Toast> toasts = shadowOf(app).getShownToasts();
		// toastsSeen indexes the application's growing toast list, so each toast is logged once. A
		// toast with a custom view is logged by that view's texts, otherwise by its plain text.
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Toast t = toasts.get(toastsSeen);
			shown.add("toast: " + (t.getView() != null ? texts(t.getView()) : ReflectionHelpers.getField(shadowOf(t), "text")));
		}
		Dialog d = shownDialog();
		// Only a dialog that wasn't showing at the last frame is logged; dialogSeen becomes null
		// whenever none is shown.
		if (d != null && d != dialogSeen) {
			shown.add("dialog: " + texts(d.getWindow().getDecorView()));
		}
		dialogSeen = d;
	}

	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Checks only the most recently created dialog, and only while it is showing.
		return d != null && d.isShowing() ? d : null;
	}

	private static String texts(View root) {
		StringBuilder s = new StringBuilder();
		for (View v : views(root, TextView.class)) {
			CharSequence t = ((TextView) v).getText();
			// Only visible TextViews that hold text count, and they are joined in view order with
			// " | ".
			if (v.getVisibility() == View.VISIBLE && t != null && t.length() > 0) {
				s.append(s.length() > 0 ? " | " : "").append(t);
			}
		}
		return s.toString();
	}

	private static List<View> views(View root, Class<?> type) {
		List<View> out = new ArrayList<>();
		// A null root gives an empty list rather than an exception.
		if (root != null) {
			collect(root, type, out);
		}
		return out;
	}

	private static void collect(View v, Class<?> type, List<View> out) {
		// Walks depth first, each parent before its children, so the list is in tree order.
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}
}
