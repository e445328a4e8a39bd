/*
 * Base drawable node: setBitmap keeps width and height in step with the bitmap, tick walks the
 * child sprites, and drawSelf places the bitmap by pivot fractions.
 */
package app.effect;

import app.ui.FloatUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A scene node that draws a bitmap around its pivot (the centre by default), or an empty
 * container when it has none. Its size is the bitmap's.
 */
public class Sprite extends SceneNode {
	protected Bitmap bitmap;

	public Sprite() {
		super.initDefaults();
	}

	public Sprite(String assetPath) {
		this(FloatUtil.loadBitmap(assetPath));
	}

	public Sprite(Bitmap b) {
		super.initDefaults();
		setBitmap(b);
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
		width = b == null ? 0 : b.getWidth();
		height = b == null ? 0 : b.getHeight();
	}

	/** Per-frame tick; a container passes it on to its sprites. */
	public void tick() {
		for (Object k : children.toArray()) {
			// Children that are not sprites are not ticked.
			if (k instanceof Sprite) ((Sprite) k).tick();
		}
	}

	@Override
	public void drawSelf(Canvas g, Paint paint) {
		super.drawSelf(g, paint);
		if (bitmap != null) {
			paint.setAlpha((int) (255 * Math.max(0, Math.min(1, alpha))));
			// The pivot is a fraction of the size: 0.5 on a 64 px bitmap draws from -32.
			g.drawBitmap(bitmap, -pivotX * bitmap.getWidth(), -pivotY * bitmap.getHeight(), paint);
			paint.setAlpha(255);
		}
	}
}
