/*
 * Draws a string glyph by glyph from an atlas, in 800×480 design units relative to the enclosing
 * Group's origin and scaled by the size percentage. Characters without a glyph are skipped,
 * centred text is shifted left by half its total advance, and blinking hides the text on alternate
 * quarter seconds.
 */
package com.bridero.speed.road;

import android.os.SystemClock;
import android.util.SparseArray;

import com.bridero.speed.car.SpriteParams;
import com.bridero.speed.core.Utils;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;

/**
 * 逐字绘制的HUD文字。字形表按字符码索引:srcX、srcY、width、height为贴图区域,pivotX、pivotY为字形偏移,
 * advance为字宽。size为百分比,align为0xC9左对齐、0xCA居中。
 */
final class TextSprite implements Drawable {
	private final Texture texture;
	private final SparseArray<SpriteParams> glyphs;
	private final int x, y, align;
	private final float scale;
	private String text;
	private boolean visible = true;
	private boolean blinking;

	TextSprite(String text, int x, int y, int align, Texture texture, SparseArray<SpriteParams> glyphs, int size) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.align = align;
		this.texture = texture;
		this.glyphs = glyphs;
		this.scale = size / 100.0f;
	}

	void setText(String text) {
		this.text = text;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	// 每0.25秒闪烁一次
	void startBlink() {
		blinking = true;
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public void draw(FrameBuffer buffer) {
		// uptimeMillis / 250 counts quarter seconds; odd counts hide the text, so it is on for 250
		// ms and off for 250 ms.
		if (!visible || texture == null || (blinking && SystemClock.uptimeMillis() / 250 % 2 == 1)) {
			return;
		}
		float sx = Utils.getScreenWidth() / 800.0f * scale;
		float sy = Utils.getScreenHeight() / 480.0f * scale;
		float penX = Group.originX + x;
		if (align == 0xCA) {
			int width = 0;
			for (int i = 0; i < text.length(); i++) {
				SpriteParams g = glyphs.get(text.charAt(i));
				width += g == null ? 0 : g.advance;
			}
			// Advances are in glyph units, so the shift applies the scale: two glyphs with advance
			// 20 at size 150 give a width of 40 and a shift of 30 design units.
			penX -= width * scale / 2.0f;
		}
		// penX is already in design units with the scale applied, so only the screen ratio is
		// applied here.
		float screenX = penX * Utils.getScreenWidth() / 800.0f;
		float screenY = (Group.originY + y) * Utils.getScreenHeight() / 480.0f;
		for (int i = 0; i < text.length(); i++) {
			SpriteParams g = glyphs.get(text.charAt(i));
			if (g == null) {
				continue;
			}
			buffer.blit(texture, g.srcX, g.srcY, Math.round(screenX + g.pivotX * sx), Math.round(screenY + g.pivotY * sy),
					g.width, g.height, Math.round(g.width * sx), Math.round(g.height * sy), 255, false);
			// The pen moves by the glyph's advance, not by its pixel width, so pivot offsets do
			// not shift the characters that follow.
			screenX += g.advance * sx;
		}
	}
}
