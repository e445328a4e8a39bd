/*
 * Static helpers around one Activity, one cache of decoded bitmaps and one shared Paint.
 * loadBitmap decodes an asset once and hands the same Bitmap to every later caller. The draw
 * helpers set the shared paint's alpha, draw, and set the alpha back to 255.
 */
package app.ui;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Asset loading and drawing helpers shared by the 2D screens. init must run (from the Activity)
 * before anything is loaded.
 */
public final class FloatUtil {
	/**
	 * Can be set on a canvas to add anti-aliasing and bitmap filtering to its draws.
	 */
	public static final DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private static Activity activity;
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private FloatUtil() {
	}

	public static void init(Activity a, FrameLayout layout) {
		activity = a;
	}

	public static AssetManager getAssets() {
		return activity.getAssets();
	}

	/**
	 * Decodes assets/path once and keeps it. A missing file is logged and gives a 1×1 bitmap, since
	 * callers read the size at once.
	 */
	public static Bitmap loadBitmap(String path) {
		// The lock makes the look-up and the insert one step, so two threads asking for the same
		// path decode it only once.
		synchronized (cache) {
			Bitmap b = cache.get(path);
			if (b != null) return b;
			try {
				InputStream in = getAssets().open(path);
				try {
					b = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.w("FloatUtil", "cannot load " + path, e);
			}
			// The 1×1 bitmap is cached too, so a failed path is not tried again; any exception on
			// the way, including one from getAssets, ends up here.
			if (b == null) b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			cache.put(path, b);
			return b;
		}
	}

	public static Bitmap scaleBitmap(Bitmap b, float factor) {
		// Each side is at least 1 px: 30 by 10 at 0.04 gives 1 by 1.
		return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * factor)), Math.max(1, Math.round(b.getHeight() * factor)), true);
	}

	public static boolean isEqual(float a, float b) {
		return Math.abs(a - b) < 1e-4f;
	}

	/** One shared Paint; whoever changes its alpha sets it again before drawing. */
	public static Paint getPaint() {
		return paint;
	}

	public static void fillRect(Canvas c, float x, float y, float w, float h, int argb, float alpha) {
		paint.setColor(argb);
		// alpha scales the colour's own alpha: 0xff at 0.5 gives 127.
		paint.setAlpha((int) (Color.alpha(argb) * alpha));
		c.drawRect(x, y, x + w, y + h, paint);
		paint.setAlpha(255);
	}

	/** Draws the atlas cell (sx,sy,sw,sh) at (dx,dy), rotated in degrees and scaled about there. */
	public static void drawRegion(Canvas c, Bitmap atlas, int sx, int sy, int sw, int sh, float dx, float dy, float scaleX, float scaleY, int rotationDeg, boolean flipX, float alpha) {
		c.save();
		c.translate(dx, dy);
		if (rotationDeg != 0) c.rotate(rotationDeg);
		// Rotation and scale act about (dx, dy) because they follow the translate. A flip negates
		// the x scale, and the destination rect runs from -sw to 0, so the mirrored cell still
		// covers 0 to sw times scaleX.
		c.scale(flipX ? -scaleX : scaleX, scaleY);
		paint.setAlpha((int) (255 * Math.max(0, Math.min(1, alpha))));
		c.drawBitmap(atlas, new Rect(sx, sy, sx + sw, sy + sh), new RectF(flipX ? -sw : 0, 0, flipX ? 0 : sw, sh), paint);
		paint.setAlpha(255);
		c.restore();
	}

	/** Draws cell digit of a sheet of equal cells laid side by side. */
	public static void drawDigit(Canvas c, Bitmap sheet, int digit, int cellW, int cellH, int x, int y, float alpha) {
		paint.setAlpha((int) (255 * Math.max(0, Math.min(1, alpha))));
		// Digit 3 with 20 px cells reads source x 60 to 80 and draws it unscaled at (x, y).
		c.drawBitmap(sheet, new Rect(digit * cellW, 0, digit * cellW + cellW, cellH), new Rect(x, y, x + cellW, y + cellH), paint);
		paint.setAlpha(255);
	}
}
