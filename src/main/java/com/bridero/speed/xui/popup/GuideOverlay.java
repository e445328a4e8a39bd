/*
 * Highlights one rectangular target for a guide step by dimming everything outside it. A hint
 * image bobs above the rectangle, and a button sized to exactly that rectangle reports the given
 * actionId to the listener. Touches and per-frame updates go only to that button.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.core.TouchUpdatable;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.FloatUtil;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import app.effect.RepeatForever;
import app.effect.OffsetTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;

public final class GuideOverlay extends SceneNode implements TouchUpdatable {
	private MenuButton clickButton;
	private Sprite clickImage;
	private ButtonListener listener;
	private int left;
	private int top;
	private int width;
	private int height;
	private int actionId;

	public GuideOverlay(ButtonListener listener, int left, int top, int width, int height, int actionId) {
		this.listener = listener;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.actionId = actionId;
		initDefaults();
	}

	@Override
	public final void initDefaults() {
		super.initDefaults();

		this.clickImage = new Sprite("PopupGuide/clickMe.png");
		addChild(this.clickImage);
		// Integer division centers the hint over the rectangle: left 100 and width 201 give x =
		// 100 + 100 = 200. The hint sits 100 above the rectangle's top edge.
		this.clickImage.setTranslateX(this.left + this.width / 2);
		this.clickImage.setTranslateY(this.top - 100);

		// The +20 and -20 offsets run in sequence, and the sequence is repeated forever to keep
		// the hint moving.
		Tween[] steps = { new OffsetTween(20.0F), new OffsetTween(-20.0F) };
		RepeatForever tween = new RepeatForever(new SequenceTween(steps));
		this.clickImage.accept(tween);

		// The button's bounds come straight from the constructor arguments, so its touch area
		// matches the undimmed hole drawn in drawSelf.
		this.clickButton = new MenuButton(this.left, this.top, this.width, this.height);
		this.clickButton.initDefaults();
		this.clickButton.setListener(this.listener);
		this.clickButton.setId(this.actionId);
		addChild(this.clickButton);
	}

	@Override
	public final void onTouch(TouchEvent event) {
		this.clickButton.onTouch(event);
	}

	@Override
	public final void drawSelf(Canvas canvas, Paint paint) {
		// Saving and restoring the canvas keeps the XOR clip from affecting anything drawn after
		// this node.
		canvas.save();
		// Dim the whole screen except the highlighted target area
		canvas.clipRect(this.left, this.top, this.left + this.width, this.top + this.height, Region.Op.XOR);
		FloatUtil.fillRect(canvas, 0.0F, 0.0F, Defaults.designWidth, Defaults.designHeight, Color.BLACK, 0.5F);
		canvas.restore();
	}

	@Override
	public final void update() {
		this.clickButton.tick();
	}
}
