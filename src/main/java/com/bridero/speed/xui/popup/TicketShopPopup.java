/*
 * Builds a fixed confirm dialog once in initDefaults, from bundled images, and keeps no data
 * besides the listener. The mask, the panel with its images, and the two buttons are added in that
 * order. The panel grows from 0.2 and both buttons appear after a short delay, while the gift icon
 * pulses with no end. onTouch and update only pass through to the button group, which reports
 * clicks to the listener given at construction.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.effect.ColorRect;
import app.effect.DelayTween;
import app.effect.RepeatForever;
import app.effect.ScaleTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.ShowTween;
import app.effect.Sprite;
import app.effect.Tween;
import app.core.TouchUpdatable;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.MenuButton;
import app.ui.TouchEvent;

/**
 * A confirm dialog with ok (3301) and cancel (3302) buttons, over a half-transparent mask, with a
 * panel that grows in from a small scale.
 */
public final class TicketShopPopup extends SceneNode implements TouchUpdatable {
    private ColorRect mask;
    private SceneNode panel;
    private Sprite background;
    private Sprite titleImage;
    private Sprite contentImage;
    private Sprite giftImage;
    private ButtonGroup buttonGroup;
    private MenuButton okButton;
    private MenuButton cancelButton;

    /**
     * Handed to both buttons during initDefaults, so it must be assigned before that call, as the
     * constructor does.
     */
    private ButtonListener listener;

    public TicketShopPopup(ButtonListener listener) {
        this.listener = listener;
        // The whole tree is built inside the constructor, so the popup is complete once it is
        // created.
        this.initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        this.mask = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
        this.mask.setAlpha(0.5f);
        this.addChild(this.mask);

        this.panel = new SceneNode();
        this.panel.initDefaults();
        this.addChild(this.panel);
        this.panel.setTranslateX((float) (Defaults.designWidth / 2));
        this.panel.setTranslateY((float) (Defaults.designHeight / 2));
        // Hidden while its children are added. It is shown again near the end of initDefaults,
        // together with its grow tween.
        this.panel.setVisible(false);

        this.background = new Sprite("PopupShop/bg.png");
        this.background.setTranslateX(0.0f);
        this.background.setTranslateY(0.0f);
        this.panel.addChild(this.background);

        // The title and content images come from the PopupGoldGameEnter folder, not PopupShop.
        this.titleImage = new Sprite("PopupGoldGameEnter/title.png");
        this.titleImage.setTranslateX(0.0f);
        this.titleImage.setTranslateY(-162.0f);
        this.panel.addChild(this.titleImage);

        this.contentImage = new Sprite("PopupGoldGameEnter/content.jpg");
        this.contentImage.setTranslateX(this.background.getTranslateX());
        // The content image sits 14 above the background's center.
        this.contentImage.setTranslateY(this.background.getTranslateY() - 14.0f);
        this.panel.addChild(this.contentImage);

        this.giftImage = new Sprite("common/popup_gift.png");
        this.giftImage.setTranslateX(-260.0f);
        // The gift is a panel child, so unlike the buttons it scales in with the panel.
        this.giftImage.setTranslateY(-120.0f);
        this.panel.addChild(this.giftImage);
        // Each cycle scales the gift to 1.2 and back to 1.0, and RepeatForever runs that cycle
        // with no end.
        this.giftImage.accept(new RepeatForever(new SequenceTween(new Tween[]{
                new ScaleTween(0.5f, 1.2f),
                new ScaleTween(0.5f, 1.0f)
        })));

        this.buttonGroup = new ButtonGroup();
        // The buttons are children of the popup, not the panel. They are placed in screen
        // coordinates, 120 either side of center and 150 below it, and are not scaled with the
        // panel.
        this.okButton = MenuButton.create("PopupMessageBox/btnOk.png");
        this.okButton.setEnabled(true);
        this.okButton.setTranslateX((float) Defaults.designWidth * 0.5f + 120.0f);
        this.okButton.setTranslateY((float) Defaults.designHeight * 0.5f + 150.0f);
        this.okButton.setId(3301);
        this.okButton.setListener(this.listener);
        this.buttonGroup.add(this.okButton);
        this.addChild(this.okButton);

        this.cancelButton = MenuButton.create("PopupMessageBox/btnCancelGray.png");
        this.cancelButton.setEnabled(true);
        this.cancelButton.setTranslateX((float) Defaults.designWidth * 0.5f - 120.0f);
        this.cancelButton.setTranslateY((float) Defaults.designHeight * 0.5f + 150.0f);
        this.cancelButton.setId(3302);
        this.cancelButton.setListener(this.listener);
        // The cancel button is added second, which fixes its position in the group.
        this.buttonGroup.add(this.cancelButton);
        this.addChild(this.cancelButton);

        // The panel is made visible and set to scale 0.2 before its tween is applied, so it is
        // never shown at full size first.
        this.panel.setVisible(true);
        this.panel.setScale(0.2f);
        this.panel.accept(new ScaleTween(0.2f, 1.0f));
        // Indexes 0 and 1 are the ok and cancel buttons added above. Both are hidden, then shown
        // again after a 0.3 delay.
        for (int i = 0; i < 2; ++i) {
            MenuButton button = this.buttonGroup.get(i);
            button.setVisible(false);
            button.accept(new SequenceTween(new Tween[]{
                    new DelayTween(0.3f),
                    new ShowTween()
            }));
        }
    }

    @Override
    public void onTouch(TouchEvent e) {
        // Only the button group receives touch, so taps on the mask or the panel are ignored here.
        this.buttonGroup.onTouch(e);
    }

    @Override
    public void update() {
        // Only the button group is stepped here; this dialog has no frame animation or particle
        // emitter to advance.
        this.buttonGroup.update();
    }
}
