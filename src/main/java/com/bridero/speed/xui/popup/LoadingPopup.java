/*
 * Full-screen loading screen with an opaque black backdrop, a centered gauge, a logo and one tip
 * drawn at random from GameConfig.tips. The gauge's arrow and number follow a progress percentage.
 * Callers drive it only through setProgress, which construction first calls with 0. The class has
 * no touch or update handling.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.effect.ColorRect;
import app.effect.NumberLabel;
import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.ui.Defaults;
import app.ui.FloatUtil;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.core.Utils;

public final class LoadingPopup extends SceneNode {
	private ColorRect overlay;
	private SceneNode content;
	private Sprite bgImage;
	private Sprite arrowImage;
	private Sprite logoBg;
	private NumberLabel numberLabel;
	private Sprite percentLabel;
	private TextLabel hintText;

	public LoadingPopup() {
		initDefaults();
	}

	@Override
	public final void initDefaults() {
		super.initDefaults();

		this.overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
		// Alpha 1.0 makes the backdrop hide everything beneath it, unlike the half-dim backdrops
		// of the dialogs.
		this.overlay.setAlpha(1.0F);
		addChild(this.overlay);

		this.content = new SceneNode();
		this.content.initDefaults();
		addChild(this.content);
		this.content.setTranslateX(Defaults.designWidth / 2);
		this.content.setTranslateY(Defaults.designHeight / 2);

		this.bgImage = new Sprite("PopupLoading/bg.jpg");
		this.bgImage.setTranslateX(0.0F);
		this.bgImage.setTranslateY(-50.0F);
		this.content.addChild(this.bgImage);

		this.arrowImage = new Sprite("PopupLoading/arrow.png");
		// The 0.95 vertical pivot makes setRotation turn the arrow about a point near its lower
		// end.
		this.arrowImage.setPivot(0.5F, 0.95F);
		this.arrowImage.setTranslateX(0.0F);
		this.arrowImage.setTranslateY(15.0F);
		this.content.addChild(this.arrowImage);

		this.numberLabel = new NumberLabel(50, FloatUtil.loadBitmap("PopupLoading/number.png"));
		this.numberLabel.setTranslateX(5.0F);
		this.numberLabel.setTranslateY(50.0F);
		this.numberLabel.setAlign((byte) 4);
		this.content.addChild(this.numberLabel);

		this.percentLabel = new Sprite("PopupLoading/percent.png");
		this.percentLabel.setPivot(0.0F, 0.5F);
		// The percent sign follows the number's position, 5 to the right and 8 lower, with a
		// left-middle pivot.
		this.percentLabel.setTranslateX(this.numberLabel.getTranslateX() + 5.0F);
		this.percentLabel.setTranslateY(this.numberLabel.getTranslateY() + 8.0F);
		this.content.addChild(this.percentLabel);

		this.logoBg = new Sprite("MainMenu/logoBg.png");
		this.logoBg.setScale(0.95F);
		this.logoBg.setTranslateX(0.0F);
		this.logoBg.setTranslateY(110.0F);
		this.content.addChild(this.logoBg);

		// The tip label is added to this node rather than content, so 400,445 are absolute
		// design-area coordinates.
		this.hintText = new TextLabel(GameConfig.tips[Utils.randomInt(0, GameConfig.tips.length)], 18, 19);
		this.hintText.setTranslateX(400.0F);
		this.hintText.setTranslateY(445.0F);
		this.hintText.setColor(Color.WHITE);
		addChild(this.hintText);

		setProgress(0);
	}

	public final void setProgress(int progress) {
		this.numberLabel.setValue(Utils.clampInt(100, progress));
		// Sweep the gauge arrow from -100 to +100 degrees over 0..100 percent
		float rotation = -100.0F + 200.0F * Utils.clampInt(100, progress) * 0.01F;
		this.arrowImage.setRotation(rotation);
	}
}
