/*
 * Wraps one anti-aliased Paint used for both measuring and drawing. Each draw sets the size,
 * colour and shader first, because the same paint serves every call.
 */
package app.system;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Text in the system typeface at a pixel size. Drawing takes y as the top of the line.
 */
public final class TextFont {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextFont(int sizePx) {
		paint.setTextSize(sizePx);
	}

	public final int measureWidth(String s) {
		// Fractional widths are cut down to whole pixels.
		return (int) paint.measureText(s);
	}

	public final int getHeight() {
		final Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public final void drawAt(Canvas c, String s, float x, float y, int color, int alpha255, int size) {
		paint.setTextSize(size);
		paint.setShader(null);
		paint.setColor(color);
		// The colour's alpha is scaled by alpha255: 255 and 128 give 128.
		paint.setAlpha(Color.alpha(color) * alpha255 / 255);
		// The ascent is negative, so subtracting it puts the baseline below y by the ascent's
		// size.
		c.drawText(s, x, y - paint.ascent(), paint);
	}

	/** A vertical gradient from colorA at the top of the line to colorB at its bottom. */
	public final void drawColored(Canvas c, String s, float y, int alpha255, int colorA, int colorB, int size) {
		paint.setTextSize(size);
		paint.setColor(0xff000000);
		paint.setAlpha(alpha255);
		paint.setShader(new LinearGradient(0, y, 0, y + getHeight(), colorA, colorB, Shader.TileMode.CLAMP));
		c.drawText(s, 0, y - paint.ascent(), paint);
		paint.setShader(null);
	}
}
