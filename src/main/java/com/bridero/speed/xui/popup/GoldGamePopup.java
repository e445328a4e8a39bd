/*
 * Builds a modal offer dialog with a half-dim full-screen layer, a centered content node and two
 * buttons. The content node holds the shop background, the title, the content picture and a
 * pulsing gift icon. Every node is created and animated once, inside initDefaults during
 * construction. After that, onTouch and update only forward to the ButtonGroup, which holds the OK
 * and cancel buttons in that order. The content pops in from scale 0.2, and both buttons stay
 * hidden until a 0.3 delay has passed.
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
import app.effect.RepeatForever;
import app.effect.ScaleTween;
import app.effect.ShowTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;

public final class GoldGamePopup extends SceneNode implements TouchUpdatable {
	private ColorRect overlay;
	private SceneNode content;
	private Sprite shopBg;
	private ButtonGroup buttonGroup;
	private MenuButton okButton;
	private MenuButton cancelButton;
	private Sprite titleImage;
	private Sprite contentImage;
	private Sprite giftImage;
	private ButtonListener listener;

	/**
	 * The listener must be stored before initDefaults runs, because both buttons receive it there.
	 */
	public GoldGamePopup(ButtonListener listener) {
		this.listener = listener;
		initDefaults();
	}

	@Override
	public final void initDefaults() {
		super.initDefaults();

		// The 0.5 alpha below turns the opaque black into a half-dim
		// layer over the whole design area.
		this.overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
		this.overlay.setAlpha(0.5F);
		addChild(this.overlay);

		this.content = new SceneNode();
		this.content.initDefaults();
		addChild(this.content);
		// Children of content are positioned relative to its origin, so centering content on the
		// design area makes the 0,0 offsets below mean centered on screen.
		this.content.setTranslateX(Defaults.designWidth / 2);
		this.content.setTranslateY(Defaults.designHeight / 2);
		this.content.setVisible(false);

		this.shopBg = new Sprite("PopupShop/bg.png");
		this.shopBg.setTranslateX(0.0F);
		this.shopBg.setTranslateY(0.0F);
		this.content.addChild(this.shopBg);

		this.titleImage = new Sprite("PopupGoldGameOnceAgain/title.png");
		this.titleImage.setTranslateX(0.0F);
		this.titleImage.setTranslateY(-162.0F);
		this.content.addChild(this.titleImage);

		this.contentImage = new Sprite("PopupGoldGameOnceAgain/content.jpg");
		this.contentImage.setTranslateX(this.shopBg.getTranslateX());
		this.contentImage.setTranslateY(this.shopBg.getTranslateY() - 14.0F);
		this.content.addChild(this.contentImage);

		this.giftImage = new Sprite("common/popup_gift.png");
		this.giftImage.setTranslateX(-260.0F);
		this.giftImage.setTranslateY(-120.0F);
		this.content.addChild(this.giftImage);

		// Each cycle grows the gift to 1.2 and then brings it back to 1.0, and RepeatForever
		// restarts the sequence without end.
		Tween[] steps = { new ScaleTween(0.5F, 1.2F), new ScaleTween(0.5F, 1.0F) };
		RepeatForever tween = new RepeatForever(new SequenceTween(steps));
		this.giftImage.accept(tween);

		this.buttonGroup = new ButtonGroup();
		this.okButton = MenuButton.create("PopupMessageBox/btnOk.png");
		this.okButton.setEnabled(true);
		// The buttons are children of this node, not of content, so they are placed in design-area
		// coordinates (120 right of and 150 below the center) and take no part in the content's
		// scale pop.
		this.okButton.setTranslateX(120.0F + Defaults.designWidth * 0.5F);
		this.okButton.setTranslateY(150.0F + Defaults.designHeight * 0.5F);
		// Both buttons share one listener, so these ids are what it can use to tell them apart.
		this.okButton.setId(3401);
		this.okButton.setListener(this.listener);
		this.buttonGroup.add(this.okButton);
		addChild(this.okButton);

		this.cancelButton = MenuButton.create("PopupMessageBox/btnCancelGray.png");
		this.cancelButton.setEnabled(true);
		this.cancelButton.setTranslateX(Defaults.designWidth * 0.5F - 120.0F);
		this.cancelButton.setTranslateY(Defaults.designHeight * 0.5F + 150.0F);
		this.cancelButton.setId(3402);
		this.cancelButton.setListener(this.listener);
		this.buttonGroup.add(this.cancelButton);
		addChild(this.cancelButton);

		this.content.setVisible(true);
		this.content.setScale(0.2F);
		this.content.accept(new ScaleTween(0.2F, 1.0F));
		// Indexes 0 and 1 are okButton and cancelButton, in the order they were added. Each is
		// hidden now and shown again by a ShowTween after a 0.3 DelayTween.
		for (int i = 0; i < 2; i++) {
			MenuButton button = this.buttonGroup.get(i);
			button.setVisible(false);
			Tween[] delayTracks = { new DelayTween(0.3F), new ShowTween() };
			button.accept(new SequenceTween(delayTracks));
		}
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
