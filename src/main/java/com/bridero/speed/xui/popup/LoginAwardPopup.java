/*
 * Seven-day login reward dialog with a half-dim backdrop, a content node and one get button that
 * reports id 2101. The content node holds the background, the title and seven LoginAwardItem tiles
 * in two rows. Every tile's state comes from currentDay alone. The content pops in from scale 0.2
 * and the button appears after a 0.3 delay. Touch and update go straight to the button, with no
 * ButtonGroup.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.core.TouchUpdatable;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import app.effect.ColorRect;
import app.effect.DelayTween;
import app.effect.ScaleTween;
import app.effect.ShowTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;

public final class LoginAwardPopup extends SceneNode implements TouchUpdatable {
	private ColorRect overlay;
	private SceneNode content;
	private Sprite bgImage;
	private MenuButton getButton;
	private Sprite titleImage;
	private ButtonListener listener;
	private int currentDay;

	public LoginAwardPopup(int currentDay, ButtonListener listener) {
		this.listener = listener;
		this.currentDay = currentDay;
		initDefaults();
	}

	@Override
	public final void initDefaults() {
		super.initDefaults();

		this.overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
		this.overlay.setAlpha(0.5F);
		addChild(this.overlay);

		this.content = new SceneNode();
		this.content.initDefaults();
		addChild(this.content);
		this.content.setTranslateX(Defaults.designWidth / 2);
		this.content.setTranslateY(Defaults.designHeight / 2);

		this.bgImage = new Sprite("PopupLoginAward/bg.png");
		this.bgImage.setTranslateX(0.0F);
		this.bgImage.setTranslateY(0.0F);
		this.content.addChild(this.bgImage);

		this.titleImage = new Sprite("PopupLoginAward/title.png");
		this.titleImage.setTranslateX(0.0F);
		this.titleImage.setTranslateY(-203.0F);
		this.content.addChild(this.titleImage);

		for (int i = 0; i < 7; i++) {
			int state;
			// With currentDay 2, tiles 0 and 1 are collected (1), tile 2 is today (2) and tiles 3
			// to 6 are upcoming (3). A currentDay of 7 or more marks all seven collected, and a
			// negative one marks all upcoming.
			if (i < this.currentDay) {
				state = 1;
			} else if (i == this.currentDay) {
				state = 2;
			} else {
				state = 3;
			}

			LoginAwardItem item = new LoginAwardItem(this, state, i);
			this.content.addChild(item);

			float bgX = this.bgImage.getTranslateX();
			float y = -30.0F + this.bgImage.getTranslateY();
			float x;

			// Days 1-4 go in the top row, the rest in the bottom row
			if (i / 4 == 0) {
				y -= 72.0F;
				x = bgX + (float) (-180.0 + i * 120);
			} else {
				y += 72.0F;
				x = bgX + (i % 4 * 120 - 120);
			}

			item.setTranslateX((int) x);
			item.setTranslateY((int) y);
		}

		this.getButton = MenuButton.create("PopupLoginAward/btn_get.png");
		this.getButton.setEnabled(true);
		this.getButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 + 173);
		this.getButton.setId(2101);
		this.getButton.setListener(this.listener);
		this.getButton.setPressScale(1.5F);
		addChild(this.getButton);
		this.getButton.setVisible(false);

		this.content.setScale(0.2F);
		this.content.accept(new ScaleTween(0.2F, 1.0F));
		Tween[] steps = { new DelayTween(0.3F), new ShowTween() };
		SequenceTween tween2 = new SequenceTween(steps);
		this.getButton.accept(tween2);
	}

	@Override
	public final void onTouch(TouchEvent event) {
		this.getButton.onTouch(event);
	}

	@Override
	public final void update() {
		this.getButton.tick();
	}
}
