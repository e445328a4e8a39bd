/*
 * Holds a SurfaceHolder with two ARGB_8888 bitmaps sized at construction. lockCanvas hands out a
 * canvas on the cleared back bitmap, unlockCanvasAndPost copies it into the front bitmap, and
 * drawOn paints only the front one, so a shot never sees a half-drawn frame. drawOn and the post
 * are synchronized on the Screen so a copy and a read cannot interleave. Callbacks and the Surface
 * go to the wrapped holder, while size and format requests are ignored.
 */
package com.raldador.race_mm2.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The device's screen behind one SurfaceView: a surface of the device's size that can be drawn on
 * (Robolectric's own holder gives no canvas). What is posted is kept for shots.
 */
final class Screen implements SurfaceHolder {
	private final SurfaceHolder holder;
	private final Bitmap back, front;

	Screen(SurfaceHolder holder, int width, int height) {
		this.holder = holder;
		back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Draws the last posted frame on the canvas. */
	synchronized void drawOn(Canvas canvas) {
		canvas.drawBitmap(front, 0, 0, null);
	}

	@Override
	public Canvas lockCanvas() {
		// Clearing to transparent zero makes each frame start blank.
		back.eraseColor(0);
		return new Canvas(back);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// The dirty rectangle is ignored; the whole back bitmap is handed out every time.
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		// Cleared first because drawBitmap with a null paint blends over what is there, so
		// transparent pixels would keep the old frame.
		front.eraseColor(0);
		new Canvas(front).drawBitmap(back, 0, 0, null);
	}

	@Override
	public void addCallback(Callback callback) {
		holder.addCallback(callback);
	}

	@Override
	public void removeCallback(Callback callback) {
		holder.removeCallback(callback);
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Rect getSurfaceFrame() {
		// The frame always matches the bitmaps' construction size.
		return new Rect(0, 0, back.getWidth(), back.getHeight());
	}

	@Override
	public Surface getSurface() {
		return holder.getSurface();
	}
}
