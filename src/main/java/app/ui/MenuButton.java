/*
 * Makes a scene node work as a touch button that shows a bitmap from its origin, a child sprite
 * centred on it, or nothing at a fixed rectangle. Touches go through onTouch to handle, which
 * keeps a pressed flag across DOWN, MOVE and UP and sends the button's id to the listener on a
 * click. draw reads the same flag to enlarge the whole subtree while pressed.
 */
package app.ui;

import app.effect.AnimatedSprite;
import app.effect.SceneNode;
import app.effect.Sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A touch button in the scene. An image button draws its image with the top-left at its origin;
 * a content button shows a sprite centred on its origin; a rectangle button draws nothing. A DOWN
 * inside the hit area presses it, a MOVE outside cancels, and an UP inside while pressed tells the
 * listener its id.
 */
public class MenuButton extends SceneNode {
	private Bitmap image;
	private Sprite content;
	private int rectX, rectY;
	private boolean fromRect;
	private int hitLeft, hitTop, hitWidth, hitHeight;
	private int id;
	private ButtonListener listener;
	private boolean enabled = true;
	private boolean pressed;
	private float pressScale = 1f;

	public MenuButton(int x, int y, int w, int h) {
		// These fields are set before initDefaults() so that the override finds fromRect true and
		// applies the stored place and a hit area based at 0,0.
		fromRect = true;
		rectX = x;
		rectY = y;
		hitWidth = w;
		hitHeight = h;
		initDefaults();
	}

	private MenuButton(Bitmap b) {
		super.initDefaults();
		setImage(b);
	}

	private MenuButton(Sprite s) {
		super.initDefaults();
		content = s;
		addChild(s);
		// The sprite's offsets become the area size, centred on the origin: offsets 100 and 40
		// give left -50, top -20, 100 wide and 40 high.
		setHitArea(-s.getOffsetX() / 2, -s.getOffsetY() / 2, s.getOffsetX(), s.getOffsetY());
	}

	public static MenuButton create(String assetPath) {
		return new MenuButton(FloatUtil.loadBitmap(assetPath));
	}

	public static MenuButton create(Bitmap b) {
		return new MenuButton(b);
	}

	public static MenuButton create(Sprite content) {
		return new MenuButton(content);
	}

	public static MenuButton create(int x, int y, int w, int h) {
		return new MenuButton(x, y, w, h);
	}

	/** A rectangle button keeps its place and area through a reset. */
	@Override
	public void initDefaults() {
		super.initDefaults();
		if (fromRect) {
			setTranslateX(rectX);
			setTranslateY(rectY);
			setHitArea(0, 0, hitWidth, hitHeight);
		}
	}

	public final void setImage(Bitmap b) {
		image = b;
		// Width, height and hit area all follow the bitmap, so a new image also resizes the touch
		// area; a null bitmap throws here.
		width = b.getWidth();
		height = b.getHeight();
		setHitArea(0, 0, b.getWidth(), b.getHeight());
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setListener(ButtonListener l) {
		listener = l;
	}

	public final void setPosition(float x, float y) {
		setTranslateX(x);
		setTranslateY(y);
	}

	/** The touch area, relative to the origin. */
	public final void setHitArea(int left, int top, int w, int h) {
		hitLeft = left;
		hitTop = top;
		hitWidth = w;
		hitHeight = h;
	}

	public final void setEnabled(boolean e) {
		enabled = e;
		if (!e) pressed = false;
	}

	/** How much the button grows while pressed, about its centre. */
	public final void setPressScale(float s) {
		pressScale = s;
	}

	public final int getLeft() {
		return (int) worldX + hitLeft;
	}

	public final int getTop() {
		return (int) worldY + hitTop;
	}

	public final int getWidth() {
		return hitWidth;
	}

	public final int getHeight() {
		return hitHeight;
	}

	private boolean contains(TouchEvent e) {
		// Left and top edges count and right and bottom do not: left 10 with width 50 takes x from
		// 10 up to, but not including, 60.
		return e.getX() >= getLeft() && e.getX() < getLeft() + hitWidth && e.getY() >= getTop() && e.getY() < getTop() + hitHeight;
	}

	/** True when the touch was this button's. */
	final boolean handle(TouchEvent e) {
		if (!visible || !enabled) return false;
		final boolean inside = contains(e);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = inside;
			return inside;
		case MotionEvent.ACTION_MOVE:
			// Leaving the area cancels for good; moving back inside does not press again until a
			// new DOWN.
			if (pressed && !inside) pressed = false;
			return pressed;
		case MotionEvent.ACTION_UP:
			if (!pressed) return false;
			pressed = false;
			// Every UP after a press clears the flag, but only an UP inside reports a click.
			if (inside && listener != null) listener.onClick(new ActionEvent(this, id));
			return inside;
		}
		return false;
	}

	public final void onTouch(TouchEvent e) {
		handle(e);
	}

	/** Per-frame tick: moves animated content on. */
	public final void tick() {
		if (content != null) content.tick();
	}

	/** Starts animated content from its first frame again. */
	public final void refresh() {
		if (content instanceof AnimatedSprite) ((AnimatedSprite) content).restart();
	}

	@Override
	public void draw(Canvas g, Paint paint) {
		if (pressed && pressScale != 1f) {
			g.save();
			// The pivot is the hit area's centre in translateX and translateY terms: a 200×80 area
			// at (100, 50) scales about (200, 90). save and restore limit the scale to this
			// subtree.
			g.scale(pressScale, pressScale, translateX + hitLeft + hitWidth / 2f, translateY + hitTop + hitHeight / 2f);
			super.draw(g, paint);
			g.restore();
		} else super.draw(g, paint);
	}

	@Override
	public void drawSelf(Canvas g, Paint paint) {
		super.drawSelf(g, paint);
		if (image != null) {
			// alpha is clamped to 0..1 before the ×255, so 0.5 gives 127; the paint is set back to
			// 255 so later draws with it are not faded.
			paint.setAlpha((int) (255 * Math.max(0, Math.min(1, alpha))));
			g.drawBitmap(image, 0, 0, paint);
			paint.setAlpha(255);
		}
	}
}
