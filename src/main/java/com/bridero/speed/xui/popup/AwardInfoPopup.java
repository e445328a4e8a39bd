/*
 * Builds the whole award dialog in one initDefaults pass from the awardSlots rows, then animates
 * it from update. The constructor stores the listener, rows and message before calling
 * initDefaults, because the build reads all three. The panel grows from scale 0.2 and the ok
 * button appears after a delay. A DelayTimer drives repeated particle bursts at random spots.
 * onTouch and update both feed the same ButtonGroup, whose only button reports to the listener
 * passed in.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.effect.ColorRect;
import app.effect.DelayTween;
import app.effect.RepeatForever;
import app.effect.AnimatedSprite;
import app.effect.RotateByTween;
import app.effect.ScaleTween;
import app.effect.ParticleEmitter;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.ShowTween;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.effect.Tween;
import app.core.TouchUpdatable;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.DelayTimer;

import java.util.ArrayList;

/**
 * The award dialog: an animated background, a title, a centered row of awards and an ok
 * button, with particle bursts while it is open.
 */
public final class AwardInfoPopup extends SceneNode implements TouchUpdatable {
    private ColorRect mask;
    private SceneNode panel;
    private AnimatedSprite rankBackground;
    private Sprite flashSprite;
    private Sprite titleSprite;
    private ArrayList awardItems;
    private TextLabel messageText;
    private ButtonGroup buttonGroup;
    private MenuButton okButton;
    private ParticleEmitter particles;
    private DelayTimer particleTimer;

    private ButtonListener listener;
    /**
     * Read only while initDefaults builds the title and the award row. The array and every row
     * must be non-null, or the loops there throw.
     */
    private int[][] awardSlots;
    private String message;

    /**
     * Each awardSlots row holds the item type at [0] and the count at [1]. Every row needs both
     * entries.
     */
    public AwardInfoPopup(ButtonListener listener, int[][] awardSlots) {
        this(listener, awardSlots, "");
    }

    public AwardInfoPopup(ButtonListener listener, int[][] awardSlots, String message) {
        this.listener = listener;
        this.awardSlots = awardSlots;
        this.message = message;
        // initDefaults runs only after all three fields it reads have been assigned.
        this.initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();

        // An award of type 7 selects the second title image
        boolean complete = false;
        // Only rows with a positive count take part, the same rule used when building the award
        // row.
        for (int i = 0; i < this.awardSlots.length; ++i) {
            if (this.awardSlots[i][1] > 0 && this.awardSlots[i][0] == 7) {
                complete = true;
                break;
            }
        }
        // The mask is added first, ahead of the panel, the button and the particles.
        this.mask = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
        this.mask.setAlpha(0.5f);
        this.addChild(this.mask);

        this.panel = new SceneNode();
        this.panel.initDefaults();
        this.addChild(this.panel);
        // Panel children are placed relative to this center, so the title's -120 and the row's 10
        // are measured from the middle of the design area.
        this.panel.setTranslateX((float) (Defaults.designWidth / 2));
        this.panel.setTranslateY((float) (Defaults.designHeight / 2));
        this.panel.setVisible(false);

        this.rankBackground = new AnimatedSprite("PopupRankAnim/rankBg", 3, 3, 2);
        this.rankBackground.setTranslateX(0.0f);
        this.rankBackground.setTranslateY(0.0f);
        this.panel.addChild(this.rankBackground);

        this.flashSprite = new Sprite("PopupAwardInfo/flash.png");
        // The flash copies the background's position, so it stays centered on it.
        this.flashSprite.setTranslateX(this.rankBackground.getTranslateX());
        this.flashSprite.setTranslateY(this.rankBackground.getTranslateY());
        this.panel.addChild(this.flashSprite);
        this.flashSprite.accept(new RepeatForever(new RotateByTween(3.0f, -270.0f)));

        this.titleSprite = new Sprite(complete
                ? "PopupAwardInfo/title_2.png"
                : "PopupAwardInfo/title_1.png");
        this.titleSprite.setTranslateX(0.0f);
        this.titleSprite.setTranslateY(-120.0f);
        this.panel.addChild(this.titleSprite);

        // Holds only AwardInfo entries, which the layout loop below casts back.
        this.awardItems = new ArrayList();
        // Rows with a count of zero or less produce no cell.
        for (int i = 0; i < this.awardSlots.length; ++i) {
            if (this.awardSlots[i][1] > 0) {
                AwardInfo entry = new AwardInfo(this.awardSlots[i][0], this.awardSlots[i][1]);
                this.awardItems.add(entry);
            }
        }

        // Lay the award items out in a centered row
        for (int i = 0; i < this.awardItems.size(); ++i) {
            AwardInfo item = (AwardInfo) this.awardItems.get(i);
            // Cells are 130 apart and centered on the panel: three items sit at -130, 0 and 130,
            // and two items at -65 and 65.
            item.setTranslateX(-((this.awardItems.size() - 1) / 2.0f) * 130.0f + (float) (i * 130));
            item.setTranslateY(10.0f);
            // Items are panel children, so they take part in the panel's grow-in scale.
            this.panel.addChild(item);
        }

        if (this.message != null && this.message != "") {
            this.messageText = new TextLabel(this.message, 22, 17);
            this.messageText.setTranslateX(0.0f);
            this.messageText.setTranslateY(120.0f);
            this.panel.addChild(this.messageText);
        }

        this.buttonGroup = new ButtonGroup();

        this.okButton = MenuButton.create("PopupMessageBox/btnOk.png");
        this.okButton.setEnabled(true);
        // Placed in screen coordinates because the button is a child of the popup, not the panel.
        // It sends 3701 unless setOkButtonId replaces it.
        this.okButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 + 195);
        this.okButton.setId(3701);
        this.okButton.setListener(this.listener);
        // Hidden here and revealed by the delayed tween applied at the end of initDefaults.
        this.okButton.setVisible(false);
        this.buttonGroup.add(this.okButton);
        this.addChild(this.okButton);

        this.particles = new ParticleEmitter("Particle/wuxing.png", (byte) 0);
        this.particles.initEmission();
        this.particles.initMotion();
        this.particles.initAlpha();
        this.particles.initSpread();
        this.particles.setTranslateX((float) (Defaults.designWidth / 2));
        this.particles.setTranslateY((float) (Defaults.designHeight / 2));
        this.addChild(this.particles);
        // Stopped here so nothing is emitted until the particle timer first runs out.
        this.particles.stop();

        // The panel has stayed hidden while its children were added. It is shown only after its
        // start scale of 0.2 is set and the grow tween is attached.
        this.panel.setVisible(true);
        this.panel.setScale(0.2f);
        this.panel.accept(new ScaleTween(0.2f, 1.0f));

        SequenceTween okAnimate = new SequenceTween(new Tween[]{
                new DelayTween(0.5f),
                new ShowTween()
        });
        // The sequence first waits 0.5, then shows the button hidden earlier, so the ok button
        // appears after the panel starts growing.
        this.okButton.accept(okAnimate);
        // The first burst comes after 500; later bursts are rearmed at 1000 in update.
        this.particleTimer = new DelayTimer("showParticle", 500L);
    }

    /**
     * Changes only the id reported to the same listener. It can be called any time after
     * construction, because okButton is built in initDefaults.
     */
    public void setOkButtonId(int actionId) {
        this.okButton.setId(actionId);
    }

    @Override
    public void onTouch(TouchEvent e) {
        // Only the button group receives touch, so tapping the mask or the panel does nothing
        // here.
        this.buttonGroup.onTouch(e);
    }

    @Override
    public void update() {
        // The frame animation moves forward once per update call, so its speed follows the update
        // rate.
        this.rankBackground.tick();
        // Button state advances every frame, before the particle timer is checked.
        this.buttonGroup.update();
        // Once the timer runs out, burst particles at a random spot and rearm it
        if (this.particleTimer != null
                && System.currentTimeMillis() - this.particleTimer.startTime > this.particleTimer.delay) {
            // The tag is copied before the field is cleared, because the field is needed for the
            // comparison below.
            String tag = this.particleTimer.tag;
            // The timer is cleared before the tag is checked, so only the "showParticle" tag
            // rearms it. Any other tag ends the bursts.
            this.particleTimer = null;
            if (tag == "showParticle") {
                // Each burst lands within 150 horizontally and 100 vertically of the screen
                // center.
                float x = (float) Utils.randomInt(-150, 150);
                float y = (float) Utils.randomInt(-100, 100);
                this.particles.setTranslateX(x + (float) (Defaults.designWidth / 2));
                this.particles.setTranslateY(y + (float) (Defaults.designHeight / 2));
                // The emitter is moved before start, so each burst begins at its new random spot.
                this.particles.start();
                this.particleTimer = new DelayTimer("showParticle", 1000L);
            }
        }

        if (this.particles != null) {
            // The emitter is stepped every frame, including between bursts.
            this.particles.update();
        }
    }
}
