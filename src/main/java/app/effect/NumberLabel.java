/*
 * Draws an integer's decimal digits as a row of glyphs cut from one sheet of ten equal-width
 * images. setValue splits the value into digits, least significant first, and recomputes the size.
 * setAlign then shifts the start so the row is centred or right-aligned on x. drawSelf pads with
 * zeros up to minDigits and draws the most significant digit first.
 */
package app.effect;

import app.ui.FloatUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public final class NumberLabel extends Sprite {
	byte align;
	int x;
	int y;
	int totalWidth;
	int totalHeight;
	int spacing;
	int minDigits;
	int digitOffset;
	int value;
	int radix;
	private float offsetX;
	float digitHeight;
	float digitWidth;
	byte digits[];
	int digitCount;
	Bitmap digitSheet;
	
	/**
	 * 初始化一个数字标签对象
	 * @param value 标签的值
	 * @param digitImage 标签的数字图片
	 */
	public NumberLabel(int value, Bitmap digitImage) {
		this.minDigits = 1;
		this.digits = new byte[15];
		this.align = 2;
		this.digitOffset = 0;
		this.radix = 10;
		this.digitSheet = digitImage;
		// A 200-pixel-wide sheet gives 20-pixel digits.
		this.digitWidth = digitImage.getWidth() * 1f / this.radix;
		this.digitHeight = digitImage.getHeight();
		setAlign(this.align);
		setValue(value);
	}
	
	/**
	 * 设置对齐方式
	 * @param align
	 */
	public final void setAlign(byte align) {
		this.align = align;
		this.offsetX = 0f;
		// 2: centred, 4: right-aligned
		if (align == 2)
		{
			// Three 20-pixel digits with spacing 2 span 64 pixels, so centring starts 32 to the
			// left.
			this.offsetX -= (this.digitWidth * Math.max(this.digitCount, this.minDigits) + this.spacing * (Math.max(this.digitCount, this.minDigits) - 1)) * 1f / 2;
		}
		else
		if (align == 4)
		{
			this.offsetX -= this.digitWidth * Math.max(this.digitCount, this.minDigits) + this.spacing * (Math.max(this.digitCount, this.minDigits) - 1);
		}
	}

	@Override
	public final int getOffsetX() {
		return this.totalWidth;
	}

	@Override
	public final int getOffsetY() {
		return this.totalHeight;
	}

	/**
	 * 更新标签的值
	 * @param value 新的值
	 */
	public final void setValue(int value)  {
		int v = value;
		int c = 0;
		this.value = v;

		if (this.digitSheet != null)
		{
			// Zero still yields one digit, because the loop below would produce none.
			if (v == 0) {
				digits[c] = 0;
				c++;
			}
			while (v > 0)
			{
				this.digits[c] = (byte)(v % 10);
				v /= 10;
				c++;
			}
			this.digitCount = c;

			this.totalWidth = (int)this.digitWidth * Math.max(this.digitCount, this.minDigits) + (Math.max(this.digitCount, this.minDigits) - 1) * this.spacing;
			this.totalHeight = (int)this.digitHeight;
		}
		else Log.i("Number", "设置数字前必须先设置数字图片");

		// Alignment depends on digitCount, so it is redone after every value.
		setAlign(this.align);
	}

	/**
	 * 渲染标签
	 */
	@Override
	public final void drawSelf(Canvas canvas, Paint paint) {
		super.drawSelf(canvas, paint);
		
		for (int i = 0; i < Math.max(this.digitCount, this.minDigits); ++i) {
			int v;
			
			// With minDigits 4 and 27 stored as 7,2, slots 0 and 1 draw padding zeros without
			// digitOffset, and slots 2 and 3 read digits[1] and digits[0], showing 0027.
			if (this.minDigits > this.digitCount) {
				if (i < this.minDigits - this.digitCount) {
					v = 0;
				}
				else {
					v = this.digits[this.digitCount - i - 1 + (this.minDigits - this.digitCount)] + this.digitOffset;
				}
			}
			else {
				v = this.digits[this.digitCount - i - 1] + this.digitOffset;
			}
			final float ox = this.x + this.offsetX + (this.digitWidth + this.spacing) * i;
			FloatUtil.drawDigit(canvas, this.digitSheet, v, (int)this.digitWidth, (int)this.digitHeight, (int) ox, (int) (this.y), alpha);
		}
	}
}
