/*
 * Shows an upgrade offer popup: a dimming black layer, a centred panel with a background, title,
 * content image and a gift icon that pulses, and two buttons whose clicks go to the caller's
 * listener. Unlike an auto-shown popup, everything is built hidden in the constructor, and nothing
 * appears until show() is called. show() then reveals the overlay, grows the panel from a small
 * scale and shows the buttons after a short delay. The owner must forward touches and per-frame
 * updates, which go only to the button group.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.effect.ColorRect;
import app.effect.DelayTween;
import app.effect.RepeatForever;
import app.effect.ScaleTween;
import app.effect.ShowTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;

import app.core.TouchUpdatable;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.MenuButton;
import app.ui.TouchEvent;

public final class PopupUpgrade extends SceneNode implements TouchUpdatable {

    private ColorRect overlay;
    private SceneNode panel;
    private Sprite background;

    private ButtonGroup buttonGroup;
    private MenuButton okButton;
    private MenuButton cancelButton;

    private Sprite title;
    private Sprite content;
    private Sprite giftIcon;

    private ButtonListener listener;

    public PopupUpgrade(ButtonListener listener) {
        this.listener = listener;
        this.initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();

        // create black overlay
        overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
        overlay.setAlpha(0.5f);
        this.addChild(overlay);
        // Hidden at build time; show() turns it on.
        overlay.setVisible(false);

        panel = new SceneNode();
        panel.initDefaults();
        this.addChild(panel);
        // The panel's origin is the screen centre; children are placed as offsets from it, with
        // the title 162 above and the content 14 above.
        panel.setTranslateX(Defaults.designWidth / 2);
        panel.setTranslateY(Defaults.designHeight / 2);
        panel.setVisible(false);

        // create background sprite
        background = new Sprite("PopupShop/bg.png");
        background.setTranslateX(0);
        background.setTranslateY(0);
        panel.addChild(background);

        title = new Sprite("PopupUpgrade/title.png");
        title.setTranslateX(0);
        title.setTranslateY(-162);
        panel.addChild(title);

        content = new Sprite("PopupUpgrade/content.jpg");
        content.setTranslateX(background.getTranslateX());
        content.setTranslateY(background.getTranslateY() - 14);
        panel.addChild(content);

        giftIcon = new Sprite("common/popup_gift.png");
        // The gift icon sits 260 right of centre and 120 up, and pulses forever between scale 1.2
        // and 1.0.
        giftIcon.setTranslateX(260);
        giftIcon.setTranslateY(-120);
        panel.addChild(giftIcon);
        Tween scale1 = new ScaleTween(0.5f, 1.2f);
        Tween scale2 = new ScaleTween(0.5f, 1.0f);
        giftIcon.accept(new RepeatForever(new SequenceTween(scale1, scale2)));

        //
        // buttons
        //
        buttonGroup = new ButtonGroup();

        okButton = MenuButton.create("PopupUpgrade/btn.png");
        okButton.setEnabled(true);
        // The buttons are children of this node, not of the panel, so they use screen coordinates
        // and do not take part in the panel's scale tween.
        okButton.setTranslateX(Defaults.designWidth * 0.5f + 120);
        okButton.setTranslateY(Defaults.designHeight * 0.5f + 150);
        // The listener tells the buttons apart by these ids, 3001 here and 3002 for cancel; the
        // popup itself handles no clicks.
        okButton.setId(3001);
        okButton.setListener(listener);
        // The buttons start hidden so they stay out of sight until show() reveals them after its
        // delay.
        okButton.setVisible(false);
        buttonGroup.add(okButton);
        this.addChild(okButton);

        cancelButton = MenuButton.create("PopupMessageBox/btnCancelGray.png");
        cancelButton.setEnabled(true);
        cancelButton.setTranslateX(Defaults.designWidth * 0.5f - 120);
        cancelButton.setTranslateY(Defaults.designHeight * 0.5f + 150);
        cancelButton.setId(3002);
        cancelButton.setListener(listener);
        cancelButton.setVisible(false);
        buttonGroup.add(cancelButton);
        this.addChild(cancelButton);

    }

    @Override
    public void onTouch(TouchEvent event) {
        // Buttons react only if the owner calls onTouch and update on this popup.
        buttonGroup.onTouch(event);
    }

    @Override
    public void update() {
        buttonGroup.update();
    }

    /**
     * Each call sets the panel back to 0.2 scale and queues new tweens, so calling it again
     * replays the entry animation.
     */
    public void show() {
        overlay.setVisible(true);

        // animate popup
        panel.setVisible(true);
        panel.setScale(0.2f);
        // The panel grows from a fifth of its size back to full scale 1.0.
        panel.accept(new ScaleTween(0.2f, 1.0f));

        // animate buttons
        for (int i = 0; i < 2; i++) {
            // Index 0 is OK and 1 is cancel, in the order they were added; each is shown after a
            // 0.3-second delay.
            MenuButton button = buttonGroup.get(i);
            button.setVisible(false);
            button.accept(new SequenceTween(new Tween[]{
                    new DelayTween(0.3f),
                    new ShowTween()}));
        }
    }
}
