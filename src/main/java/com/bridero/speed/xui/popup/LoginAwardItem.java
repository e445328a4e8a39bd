/*
 * One day's tile in the login award grid, drawn according to its state. It shows a background
 * variant, a per-day award image and a day label. Collected days also get a badge and a mask.
 */
package com.bridero.speed.xui.popup;

import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.TextLabel;

final class LoginAwardItem extends SceneNode {
	final LoginAwardPopup owner;
	private Sprite awardBg;
	private Sprite awardImage;
	private TextLabel dayText;
	private Sprite gotImage;
	private Sprite maskImage;
	/**
	 * Seven labels, one per tile position, so index must be 0 to 6 or the lookup for dayText
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String[] dayLabels = { "第一天", "第二天", "第三天", "第四天", "第五天", "第六天", "以后每天" };
	private int state;
	private int index;

	public LoginAwardItem(LoginAwardPopup owner, int state, int index) {
		super();
		this.owner = owner;
		this.state = state;
		this.index = index;
		initDefaults();
	}

	@Override
	public final void initDefaults() {
		super.initDefaults();

		// state: 1 = already collected, 2 = today, 3 = upcoming
		if (this.state != 2) {
			this.awardBg = new Sprite("PopupLoginAward/awardBg.png");
		} else {
			this.awardBg = new Sprite("PopupLoginAward/awardBg_cur.png");
		}
		addChild(this.awardBg);

		// Award images are numbered from 1, so index 0 loads award_1.png.
		this.awardImage = new Sprite("PopupLoginAward/award_" + (this.index + 1) + ".png");
		this.awardImage.setTranslateX(this.awardBg.getTranslateX());
		this.awardImage.setTranslateY(this.awardBg.getTranslateY());
		addChild(this.awardImage);

		// Both the label and the award image are placed relative to awardBg, so moving the
		// background moves the whole tile's contents with it.
		this.dayText = new TextLabel(this.dayLabels[this.index], 20, 3);
		this.dayText.setTranslateX(this.awardBg.getTranslateX());
		this.dayText.setTranslateY(this.awardBg.getTranslateY() + 45.0F);
		addChild(this.dayText);

		if (this.state == 1) {
			this.gotImage = new Sprite("PopupLoginAward/award_got.png");
			this.gotImage.setTranslateX(this.awardBg.getTranslateX());
			this.gotImage.setTranslateY(this.awardBg.getTranslateY() - 30.0F);
			addChild(this.gotImage);
		}

		if (this.state == 1) {
			this.maskImage = new Sprite("PopupLoginAward/awardBg_mask.png");
			addChild(this.maskImage);
		}
	}
}
