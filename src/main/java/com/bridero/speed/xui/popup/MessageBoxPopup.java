/*
 * General message dialog with one or two buttons and optional particle bursts. Construction picks
 * a full-screen backdrop and builds a content node holding the frame, a character picture and the
 * wrapped message. It then positions OK and cancel according to buttonType and starts a delay
 * timer. Each update forwards to the ButtonGroup, checks that timer and steps the emitter when
 * withParticles was set. Button ids can be changed after construction through setOkId and
 * setCancelId.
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
import app.effect.ParticleEmitter;
import app.effect.ShowTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.effect.Tween;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.DelayTimer;

public final class MessageBoxPopup extends SceneNode implements TouchUpdatable {
	private SceneNode background;
	private SceneNode content;
	private Sprite bgImage;
	private Sprite girlImage;
	private ButtonGroup buttonGroup;
	private MenuButton okButton;
	private MenuButton cancelButton;
	private TextLabel messageText;
	private ParticleEmitter particles;
	private int mode;
	private int buttonType;
	private String message;
	private String backgroundImage;
	private int textColor = Color.BLACK;
	private boolean withParticles;
	private DelayTimer particleTimer;
	private ButtonListener listener;

	public MessageBoxPopup(ButtonListener listener, String message, int buttonType, String backgroundImage,
			boolean withParticles) {
		this.listener = listener;
		this.message = message;
		this.buttonType = buttonType;
		this.mode = 0;
		this.backgroundImage = backgroundImage;
		this.withParticles = withParticles;
		initDefaults();
	}

	/**
	 * Delegates with a null backgroundImage, which selects the half-dim ColorRect backdrop.
	 */
	public MessageBoxPopup(ButtonListener listener, String message, int buttonType, boolean withParticles) {
		this(listener, message, buttonType, null, withParticles);
	}

	@Override
	public final void initDefaults() {
		super.initDefaults();

		// A custom backdrop is a Sprite centered on the design area; without one, a black
		// rectangle at alpha 0.5 covers the area.
		if (this.backgroundImage != null) {
			this.background = new Sprite(this.backgroundImage);
			this.background.setTranslateX(Defaults.designWidth / 2);
			this.background.setTranslateY(Defaults.designHeight / 2);
		} else {
			this.background = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
			((ColorRect) this.background).setAlpha(0.5F);
		}
		addChild(this.background);

		this.content = new SceneNode();
		this.content.initDefaults();
		addChild(this.content);
		this.content.setTranslateX(Defaults.designWidth / 2);
		this.content.setTranslateY(Defaults.designHeight / 2);
		this.content.setVisible(false);

		this.bgImage = new Sprite("PopupMessageBox/bg.png");
		this.bgImage.setTranslateX(0.0F);
		this.bgImage.setTranslateY(0.0F);
		this.content.addChild(this.bgImage);

		this.girlImage = new Sprite("PopupMessageBox/girl.png");
		this.girlImage.setPivot(0.5F, 1.0F);
		this.girlImage.setTranslateX(-178.0F);
		this.girlImage.setTranslateY(51.0F);
		this.content.addChild(this.girlImage);

		this.messageText = new TextLabel(this.message, 20, 6);
		this.messageText.setColor(this.textColor);
		this.messageText.setTranslateX(-64.0F);
		this.messageText.setTranslateY(-34.0F);
		// Long messages wrap at 245 and are limited to five lines.
		this.messageText.setWrapWidth(245);
		this.messageText.setMaxLines(5);
		this.content.addChild(this.messageText);

		this.buttonGroup = new ButtonGroup();
		this.okButton = MenuButton.create("PopupMessageBox/btnOk.png");
		this.okButton.setEnabled(true);
		this.okButton.setId(2201);
		this.okButton.setListener(this.listener);
		this.okButton.setPressScale(1.2F);
		this.buttonGroup.add(this.okButton);
		addChild(this.okButton);
		// Both buttons start hidden, and only the delayed ShowTweens attached below reveal them.
		this.okButton.setVisible(false);

		this.cancelButton = MenuButton.create("PopupMessageBox/btnCancelGray.png");
		this.cancelButton.setEnabled(true);
		this.cancelButton.setId(2202);
		this.cancelButton.setListener(this.listener);
		this.cancelButton.setPressScale(1.2F);
		this.buttonGroup.add(this.cancelButton);
		addChild(this.cancelButton);
		this.cancelButton.setVisible(false);

		// buttonType 1: single centered OK button; 2: OK and cancel side by side
		if (this.buttonType == 1) {
			this.okButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 + 91);
		} else if (this.buttonType == 2) {
			this.okButton.setPosition(Defaults.designWidth / 2 + 103, Defaults.designHeight / 2 + 91);
			this.cancelButton.setPosition(Defaults.designWidth / 2 - 103, Defaults.designHeight / 2 + 91);
		}

		if (this.withParticles) {
			this.particles = new ParticleEmitter("Particle/wuxing.png", (byte) 0);
			this.particles.initEmission();
			this.particles.initMotion();
			this.particles.initAlpha();
			this.particles.initSpread();
			this.particles.setTranslateX(Defaults.designWidth / 2);
			this.particles.setTranslateY(Defaults.designHeight / 2);
			addChild(this.particles);
			// The emitter is built stopped, so bursts begin only when the timer checked in update
			// fires.
			this.particles.stop();
		}

		this.content.setVisible(true);
		this.content.setScale(0.2F);
		this.content.accept(new ScaleTween(0.2F, 1.0F));
		Tween[] steps = { new DelayTween(0.3F), new ShowTween() };
		SequenceTween tween2 = new SequenceTween(steps);
		this.okButton.accept(tween2);
		// Cancel is revealed only for buttonType 2. For any other type it stays hidden but remains
		// in the ButtonGroup, and with a type other than 1 or 2 neither button was positioned
		// above.
		if (this.buttonType == 2) {
			Tween[] tracks2 = { new DelayTween(0.3F), new ShowTween() };
			SequenceTween tween3 = new SequenceTween(tracks2);
			this.cancelButton.accept(tween3);
		}
		// The first burst waits 500 ms, half the interval used when the timer is rearmed.
		this.particleTimer = new DelayTimer("showParticle", 500L);
	}

	/**
	 * Replaces the default OK id 2201, so callers can route the same dialog to a different action.
	 */
	public final void setOkId(int id) {
		this.okButton.setId(id);
	}

	@Override
	public final void onTouch(TouchEvent event) {
		this.buttonGroup.onTouch(event);
	}

	@Override
	public final void update() {
		this.buttonGroup.update();
		if (this.particleTimer != null) {
			DelayTimer timer = this.particleTimer;
			// A timer fires once the elapsed time exceeds its delay. Clearing the field before
			// acting means each timer triggers a single dispatch.
			if (System.currentTimeMillis() - timer.startTime > timer.delay) {
				String tag = this.particleTimer.tag;
				this.particleTimer = null;
				// Burst particles at a random spot around the center, then rearm every second
				if (tag == "showParticle") {
					if (this.particles != null) {
						// Worked offsets: randomInt(-150, 150) and randomInt(-100, 100) spread
						// bursts over a box around the center, so results of -40 and 25 place a
						// burst 40 left of and 25 below the center.
						float offsetX = Utils.randomInt(-150, 150);
						float offsetY = Utils.randomInt(-100, 100);
						this.particles.setTranslateX(offsetX + Defaults.designWidth / 2);
						this.particles.setTranslateY(offsetY + Defaults.designHeight / 2);
						this.particles.start();
					}
					// Rearmed even when particles is null, in which case the timer keeps cycling
					// without visible effect.
					this.particleTimer = new DelayTimer("showParticle", 1000L);
				}
			}
		}
		// The emitter is stepped on every frame, not only when a burst starts, so it keeps
		// advancing between timer firings.
		if (this.particles != null)
			this.particles.update();
	}

	/**
	 * Replaces the default cancel id 2202.
	 */
	public final void setCancelId(int actionId) {
		this.cancelButton.setId(actionId);
	}
}
