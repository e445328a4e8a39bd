/*
 * Fills a rectangle of its width by its height from the origin with one colour, scaled by the
 * node's alpha.
 */
package app.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A filled rectangle from the node's origin, e.g. a full-screen dimming mask.
 */
public class ColorRect extends Sprite {
	private final int color;

	public ColorRect(int w, int h, int argb) {
		color = argb;
		width = w;
		height = h;
	}

	@Override
	public void drawSelf(Canvas g, Paint paint) {
		super.drawSelf(g, paint);
		final int a = paint.getAlpha();
		paint.setColor(color);
		// The colour's own alpha is multiplied by the clamped node alpha: 0x80 at 0.5 gives 64.
		paint.setAlpha((int) (Color.alpha(color) * Math.max(0, Math.min(1, alpha))));
		g.drawRect(0, 0, width, height, paint);
		paint.setColor(0xff000000);
		paint.setAlpha(a);
	}
}
