/*
 * Shows a modal offer popup: a half-transparent black layer over the whole design area, a panel
 * centred on the screen with a background, title, content image and a pulsing gift icon, and two
 * buttons that report clicks to the caller's listener. The constructor runs initDefaults, which
 * builds everything and starts the entry animations at once, so the popup animates in as soon as
 * it exists. Building it also moves the profile's guideVipAdvance value from 1 to 2 and saves it.
 * The owner must forward touches and per-frame updates, which go only to the button group.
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

import com.bridero.speed.car.PlayerProfile;

import app.core.TouchUpdatable;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.MenuButton;
import app.ui.TouchEvent;

public final class PopupFirstPurchase extends SceneNode implements TouchUpdatable {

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

    public PopupFirstPurchase(ButtonListener listener) {
        this.listener = listener;
        this.initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();

        // create black overlay
        overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
        // Covers the full design area at half opacity, dimming the scene behind the popup.
        overlay.setAlpha(0.5f);
        this.addChild(overlay);

        panel = new SceneNode();
        panel.initDefaults();
        this.addChild(panel);
        // The panel's origin is the screen centre, so the children below are placed as offsets
        // from it: the title 162 above, the content 14 above and the gift icon 260 left and 120
        // up.
        panel.setTranslateX(Defaults.designWidth / 2);
        panel.setTranslateY(Defaults.designHeight / 2);
        panel.setVisible(false);

        // create background sprite
        background = new Sprite("PopupShop/bg.png");
        background.setTranslateX(0);
        background.setTranslateY(0);
        panel.addChild(background);

        title = new Sprite("PopupFirstPurchase/title.png");
        title.setTranslateX(0);
        title.setTranslateY(-162);
        panel.addChild(title);

        content = new Sprite("PopupFirstPurchase/content.jpg");
        content.setTranslateX(background.getTranslateX());
        content.setTranslateY(background.getTranslateY() - 14);
        panel.addChild(content);

        giftIcon = new Sprite("common/popup_gift.png");
        giftIcon.setTranslateX(-260);
        giftIcon.setTranslateY(-120);
        panel.addChild(giftIcon);
        Tween scale1 = new ScaleTween(0.5f, 1.2f);
        Tween scale2 = new ScaleTween(0.5f, 1.0f);
        // The icon pulses without end, growing to 1.2 and shrinking back to 1.0 in turn.
        giftIcon.accept(new RepeatForever(new SequenceTween(scale1, scale2)));

        //
        // buttons
        //
        buttonGroup = new ButtonGroup();

        okButton = MenuButton.create("PopupMessageBox/btnOk.png");
        okButton.setEnabled(true);
        // The buttons hang off this node rather than the panel, so they use screen coordinates
        // (120 right or left of centre, 150 below it) and are not scaled by the panel's pop-in.
        okButton.setTranslateX(Defaults.designWidth * 0.5f + 120);
        okButton.setTranslateY(Defaults.designHeight * 0.5f + 150);
        // The popup does not handle clicks itself; the listener tells the buttons apart by these
        // ids, 2901 here and 2902 for cancel.
        okButton.setId(2901);
        okButton.setListener(listener);
        buttonGroup.add(okButton);
        this.addChild(okButton);

        cancelButton = MenuButton.create("PopupMessageBox/btnCancelGray.png");
        cancelButton.setEnabled(true);
        cancelButton.setTranslateX(Defaults.designWidth * 0.5f - 120);
        cancelButton.setTranslateY(Defaults.designHeight * 0.5f + 150);
        cancelButton.setId(2902);
        cancelButton.setListener(listener);
        buttonGroup.add(cancelButton);
        this.addChild(cancelButton);

        PlayerProfile profile = PlayerProfile.getInstance();
        // Only a value of exactly 1 is advanced and saved, so building the popup again once the
        // value is 2 writes nothing.
        if (profile.guideVipAdvance == 1) {
            profile.guideVipAdvance = 2;
            profile.saveGuide(null);
        }

        // animate popup
        panel.setVisible(true);
        // The panel starts at a fifth of its size and tweens back up to full scale 1.0.
        panel.setScale(0.2f);
        panel.accept(new ScaleTween(0.2f, 1.0f));

        // animate buttons
        for (int i = 0; i < 2; i++) {
            // Index 0 is the OK button and 1 the cancel button, in the order they were added; the
            // loop bound of 2 matches those two buttons.
            MenuButton button = buttonGroup.get(i);
            button.setVisible(false);
            // Each button stays hidden for 0.3 seconds and then appears, so the buttons show up
            // after the panel has begun to grow.
            button.accept(new SequenceTween(new Tween[]{
                    new DelayTween(0.3f),
                    new ShowTween()}));
        }

    }

    @Override
    public void onTouch(TouchEvent event) {
        // Buttons react only when the owner calls onTouch and update on this popup.
        buttonGroup.onTouch(event);
    }

    @Override
    public void update() {
        buttonGroup.update();
    }
}
