/*
 * Lays the text out once per change and draws from the stored lines. layout splits and wraps the
 * text, trims it to maxLines, and stores each line's x offset, the block height and the first
 * line's y from the anchor. Every setter that affects layout runs it again, and tick counts a
 * number toward its target by resetting the text.
 */
package app.effect;

import app.system.TextFont;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Text placed by an anchor (1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM), split on
 * '\n' and wrapped at the wrap width. Mode 0 draws colorA, 1 a colorA-to-colorB gradient, 2 colorA
 * with a colorB copy one pixel off.
 */
public class TextLabel extends Sprite {
	protected String[] lines = new String[0];
	protected int mode;
	/** The first line's top, the line height and the gap between lines. */
	protected float firstLineY, lineHeight, lineGap;
	protected int colorA = 0xffffffff, colorB = 0xff000000, textSize;
	protected TextFont renderer;
	private String text = "";
	private int anchor;
	private float align;
	private int wrapWidth, maxLines;
	private int shownValue, targetValue;
	private float[] lineX = new float[0];

	public TextLabel(String text, int sizePx) {
		// Anchor 20 is TOP plus LEFT.
		this(text, sizePx, 20);
	}

	public TextLabel(String text, int sizePx, int anchor) {
		this.textSize = sizePx;
		this.renderer = new TextFont(sizePx);
		this.lineHeight = renderer.getHeight();
		this.anchor = anchor;
		// HCENTER takes precedence over RIGHT; with neither set, the text is left-aligned.
		this.align = (anchor & 1) != 0 ? 0.5f : (anchor & 8) != 0 ? 1f : 0f;
		setText(text);
	}

	public final void setText(String s) {
		text = s == null ? "" : s;
		layout();
	}

	public final void setColor(int argb) {
		colorA = argb;
	}

	/** 0 left, 0.5 centre, 1 right of the node's origin. */
	public final void setAlign(float a) {
		align = a;
		layout();
	}

	public final void setWrapWidth(int w) {
		wrapWidth = w;
		layout();
	}

	public final void setLineSpacing(int gap) {
		lineGap = gap;
		layout();
	}

	/** As NumberLabel's codes: 2 centre, 4 right, others left. */
	public final void setAlignment(byte a) {
		setAlign(a == 2 ? 0.5f : a == 4 ? 1f : 0f);
	}

	public final void setMaxLines(int n) {
		maxLines = n;
		layout();
	}

	/** Counts the shown number up (or down) to n, a step each tick. */
	public final void setValue(int n) {
		targetValue = n;
	}

	@Override
	public void tick() {
		super.tick();
		if (shownValue != targetValue) {
			final int d = targetValue - shownValue;
			// Moves by a tenth of the gap, or by one when fewer than ten remain: from 0 to 35 the
			// first steps are +3, +3 and +2.
			shownValue += d / 10 != 0 ? d / 10 : Integer.signum(d);
			setText(String.valueOf(shownValue));
		}
	}

	private void layout() {
		final ArrayList<String> out = new ArrayList<String>();
		// The -1 limit keeps trailing empty strings, so text ending in a newline keeps its last,
		// empty line; empty text gives one empty line.
		for (String para : text.split("\n", -1)) {
			String rest = para;
			while (wrapWidth > 0 && rest.length() > 1 && renderer.measureWidth(rest) > wrapWidth) {
				// Finds the longest prefix that fits but always takes at least one character, so
				// the loop still moves on when a single glyph is wider than wrapWidth.
				int n = rest.length() - 1;
				while (n > 1 && renderer.measureWidth(rest.substring(0, n)) > wrapWidth) n--;
				out.add(rest.substring(0, n));
				rest = rest.substring(n);
			}
			out.add(rest);
		}
		while (maxLines > 0 && out.size() > maxLines) out.remove(out.size() - 1);
		lines = out.toArray(new String[out.size()]);
		lineX = new float[lines.length];
		int widest = 0;
		for (int i = 0; i < lines.length; i++) {
			final int w = renderer.measureWidth(lines[i]);
			widest = Math.max(widest, w);
			// Offsets each line from the origin by the alignment: a centred 100 px line starts at
			// -50.
			lineX[i] = -align * w;
		}
		// Example: 3 lines of height 20 with a gap of 4 give a height of 68.
		final float h = lines.length * lineHeight + Math.max(0, lines.length - 1) * lineGap;
		// BOTTOM puts the block above the origin, VCENTER centres it on the origin, and otherwise
		// the block hangs below it.
		firstLineY = (anchor & 32) != 0 ? -h : (anchor & 2) != 0 ? -h / 2 : 0;
		width = widest;
		height = h;
	}

	@Override
	public void drawSelf(Canvas canvas, Paint paint) {
		super.drawSelf(canvas, paint);
		final int a = (int) (255 * Math.max(0, Math.min(1, alpha)));
		for (int i = 0; i < lines.length; i++) {
			final float y = firstLineY + (lineHeight + lineGap) * i;
			if (mode == 1) {
				renderer.drawColored(canvas, lines[i], y, a, colorA, colorB, textSize);
				continue;
			}
			renderer.drawAt(canvas, lines[i], lineX[i], y, colorA, a, textSize);
			// The colorB copy is drawn after colorA, so it lies on top of the main text.
			if (mode == 2) renderer.drawAt(canvas, lines[i], lineX[i] + 1, y + 1, colorB, a, textSize);
		}
	}
}
