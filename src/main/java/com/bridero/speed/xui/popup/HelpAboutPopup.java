/*
 * Shows either the help page or the about page in one dialog, chosen by isHelp. The flag picks the
 * title image, the content image and the OK button's id (3201 for help, 3202 for about).
 * Construction builds a half-dim backdrop, a centered content node that pops in from scale 0.2,
 * and a single OK button that appears after a 0.3 delay. Touch and update go through a ButtonGroup
 * that holds only that button.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.core.TouchUpdatable;
import app.ui.ButtonGroup;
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

public final class HelpAboutPopup extends SceneNode implements TouchUpdatable {
	private ColorRect overlay;
	private SceneNode content;
	private Sprite shopBg;
	private Sprite titleImage;
	private ButtonGroup buttonGroup;
	private MenuButton okButton;
	private Sprite contentImage;
	private ButtonListener listener;
	private boolean isHelp;

	/**
	 * isHelp must be set before initDefaults, which reads it three times.
	 */
	public HelpAboutPopup(ButtonListener listener, boolean isHelp) {
		this.listener = listener;
		this.isHelp = isHelp;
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
		this.content.setVisible(false);

		this.shopBg = new Sprite("PopupShop/bg.png");
		this.shopBg.setTranslateX(0.0F);
		this.shopBg.setTranslateY(0.0F);
		this.content.addChild(this.shopBg);

		this.titleImage = new Sprite("MainMenu/" + (this.isHelp ? "help_title.png" : "about_title.png"));
		this.titleImage.setTranslateX(0.0F);
		this.titleImage.setTranslateY(-162.0F);
		this.content.addChild(this.titleImage);

		this.contentImage = new Sprite("MainMenu/" + (this.isHelp ? "help_content.png" : "about_content.png"));
		this.contentImage.setPivot(0.5F, 0.5F);
		this.contentImage.setTranslateX(this.shopBg.getTranslateX());
		this.contentImage.setTranslateY(this.shopBg.getTranslateY() - 15.0F);
		this.content.addChild(this.contentImage);

		this.buttonGroup = new ButtonGroup();
		this.okButton = MenuButton.create("PopupMessageBox/btnOk.png");
		this.okButton.setEnabled(true);
		// The button is a direct child of this node, so it is placed in design-area coordinates:
		// centered horizontally, 150 below the middle, and outside the content's scale animation.
		this.okButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 + 150);
		this.okButton.setId(this.isHelp ? 3201 : 3202);
		this.okButton.setListener(this.listener);
		this.okButton.setPressScale(1.5F);
		this.buttonGroup.add(this.okButton);
		addChild(this.okButton);
		// Hidden here so that the delayed ShowTween attached below is what first reveals it.
		this.okButton.setVisible(false);

		this.content.setVisible(true);
		this.content.setScale(0.2F);
		this.content.accept(new ScaleTween(0.2F, 1.0F));
		Tween[] steps = { new DelayTween(0.3F), new ShowTween() };
		SequenceTween tween2 = new SequenceTween(steps);
		this.okButton.accept(tween2);
	}

	@Override
	public final void onTouch(TouchEvent event) {
		this.buttonGroup.onTouch(event);
	}

	@Override
	public final void update() {
		this.buttonGroup.update();
	}
}
