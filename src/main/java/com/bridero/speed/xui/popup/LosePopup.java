/*
 * Defeat dialog with a half-dim backdrop, a content node and a footer. The content node holds the
 * background and the caller's message, while the footer's images and buttons sit directly on this
 * node. Replay (2301), continue (2302) and two car parcel buttons (2332, 2333) share one listener
 * and one ButtonGroup, which receives touch and update. updateParcelVisibility reads PlayerProfile
 * to choose the footer: either a spinning gift behind one parcel button with the buy and line
 * images, or only the replay image. That method runs at the end of construction and can be called
 * again to refresh the footer.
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
import app.effect.RepeatForever;
import app.effect.RotateByTween;
import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.TextLabel;
import com.bridero.speed.car.PlayerProfile;

public final class LosePopup extends SceneNode implements TouchUpdatable {
	private ColorRect overlay;
	private SceneNode content;
	private Sprite bgImage;
	private TextLabel messageText;
	private ButtonGroup buttonGroup;
	private MenuButton replayButton;
	private MenuButton continueButton;
	private MenuButton parcelButton4;
	private MenuButton parcelButton5;
	private Sprite giftBg;
	private Sprite lineImage;
	private Sprite buyCarImage;
	private Sprite replayImage;
	private String message;
	private ButtonListener listener;
	private int slotCount = 4;

	/**
	 * The listener and message must be in place before initDefaults runs, because it hands the
	 * listener to all four buttons and the message to the label.
	 */
	public LosePopup(ButtonListener listener, String message) {
		this.listener = listener;
		this.message = message;
		this.slotCount = 4;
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

		this.bgImage = new Sprite("PopupLose/bg.png");
		this.bgImage.setTranslateX(0.0F);
		this.bgImage.setTranslateY(-31.0F);
		this.content.addChild(this.bgImage);

		this.messageText = new TextLabel(this.message, 32, 3);
		this.messageText.setColor(Color.BLACK);
		this.messageText.setTranslateX(0.0F);
		this.messageText.setTranslateY(-1.0F);
		this.content.addChild(this.messageText);

		this.lineImage = new Sprite("PopupLose/line.png");
		// Footer items are not inside content, so each one adds the design-area center to the
		// background's offset to line up with it. For example, the line's y is center - 31 + 147,
		// which is 116 below the center.
		this.lineImage.setTranslateX(Defaults.designWidth / 2 + this.bgImage.getTranslateX());
		this.lineImage.setTranslateY(Defaults.designHeight / 2 + this.bgImage.getTranslateY() + 147.0F);
		addChild(this.lineImage);

		this.buyCarImage = new Sprite("PopupLose/buycar.png");
		this.buyCarImage.setTranslateX(Defaults.designWidth / 2 + this.bgImage.getTranslateX() - 175.0F);
		this.buyCarImage.setTranslateY(Defaults.designHeight / 2 + this.bgImage.getTranslateY() + 147.0F);
		addChild(this.buyCarImage);

		this.replayImage = new Sprite("PopupLose/replay.png");
		this.replayImage.setTranslateX(Defaults.designWidth / 2 + this.bgImage.getTranslateX());
		this.replayImage.setTranslateY(Defaults.designHeight / 2 + this.bgImage.getTranslateY() + 141.0F);
		addChild(this.replayImage);

		this.buttonGroup = new ButtonGroup();
		this.giftBg = new Sprite("car/gift_bg.png");
		this.giftBg.setTranslateX(Defaults.designWidth / 2 + this.bgImage.getTranslateX() + 100.0F);
		this.giftBg.setTranslateY(Defaults.designHeight / 2 + this.bgImage.getTranslateY() + 150.0F);
		addChild(this.giftBg);
		// The gift backdrop keeps rotating for as long as this popup exists.
		this.giftBg.accept(new RepeatForever(new RotateByTween(3.0F, -270.0F)));

		this.parcelButton4 = MenuButton.create("car/btnCarParcel_4.png");
		// Both parcel buttons share this spot, 38 right of and 59 below the center, and
		// updateParcelVisibility keeps at most one of them visible.
		this.parcelButton4.setTranslateX(Defaults.designWidth / 2 + this.bgImage.getTranslateX() + 38.0F);
		this.parcelButton4.setTranslateY(Defaults.designHeight / 2 + this.bgImage.getTranslateY() + 90.0F);
		this.parcelButton4.setId(2332);
		this.parcelButton4.setListener(this.listener);
		this.buttonGroup.add(this.parcelButton4);
		addChild(this.parcelButton4);

		this.parcelButton5 = MenuButton.create("car/btnCarParcel_5.png");
		this.parcelButton5.setTranslateX(Defaults.designWidth / 2 + this.bgImage.getTranslateX() + 38.0F);
		this.parcelButton5.setTranslateY(Defaults.designHeight / 2 + this.bgImage.getTranslateY() + 90.0F);
		this.parcelButton5.setId(2333);
		this.parcelButton5.setListener(this.listener);
		this.buttonGroup.add(this.parcelButton5);
		addChild(this.parcelButton5);

		this.replayButton = MenuButton.create("common/game_end_replay.png");
		this.replayButton.setEnabled(true);
		this.replayButton.setListener(this.listener);
		this.replayButton.setId(2301);
		// Replay and continue mirror each other 130 to either side of the center and 211 below it;
		// continue copies replay's y.
		this.replayButton.setPosition(Defaults.designWidth / 2 - 130, Defaults.designHeight / 2 + 211);
		this.replayButton.setHitArea(-10, -5, 155, 53);
		addChild(this.replayButton);
		this.buttonGroup.add(this.replayButton);
		this.continueButton = MenuButton.create("common/game_end_continue.png");
		this.continueButton.setEnabled(true);
		this.continueButton.setListener(this.listener);
		this.continueButton.setId(2302);
		this.continueButton.setTranslateX(Defaults.designWidth / 2 + 130);
		this.continueButton.setTranslateY(this.replayButton.getTranslateY());
		this.continueButton.setHitArea(-10, -5, 155, 53);
		addChild(this.continueButton);
		this.buttonGroup.add(this.continueButton);

		// Called last because it toggles images and buttons that exist only once the code above
		// has run.
		updateParcelVisibility();
	}

	@Override
	public final void onTouch(TouchEvent event) {
		this.buttonGroup.onTouch(event);
	}

	@Override
	public final void update() {
		this.buttonGroup.update();
	}

	// Shows the car parcel offer when the game is fully activated and car 4 or 5 is still locked, else the replay hint
	public final void updateParcelVisibility() {
		PlayerProfile.getInstance();
		// The offer branch needs the game to be fully activated and either cars[4] or cars[5] to
		// have available set. Any other case hides every offer item and shows the replay image.
		if (PlayerProfile.getInstance().isFullActivated()
				&& (PlayerProfile.getInstance().cars[4].available || PlayerProfile.getInstance().cars[5].available)) {
			this.giftBg.setVisible(true);
			this.buyCarImage.setVisible(true);
			this.lineImage.setVisible(true);
			this.replayImage.setVisible(false);
			// If both cars are locked, car 4's parcel is the one shown.
			if (PlayerProfile.getInstance().cars[4].available) {
				this.parcelButton4.setVisible(true);
				this.parcelButton5.setVisible(false);
			} else if (PlayerProfile.getInstance().cars[5].available) {
				this.parcelButton4.setVisible(false);
				this.parcelButton5.setVisible(true);
			}
		} else {
			this.buyCarImage.setVisible(false);
			this.lineImage.setVisible(false);
			this.replayImage.setVisible(true);
			this.parcelButton4.setVisible(false);
			this.parcelButton5.setVisible(false);
			this.giftBg.setVisible(false);
		}
	}
}
