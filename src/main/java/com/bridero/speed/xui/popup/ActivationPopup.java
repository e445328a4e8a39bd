/*
 * Shows a multi-step prompt over a half-transparent black mask: a panel with a background and a
 * content image, plus an OK button and a close button. The slot given at construction picks a row
 * of stageSlots, and each entry of that row names the content and button images to load. showStep
 * swaps those images, gives the OK button a different id on the last step and shows the close
 * button only there; showNextStep moves one step on, bounded by the last step. Touches and updates
 * go to a ButtonGroup holding both buttons, and clicks go to the constructor's listener.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.effect.ColorRect;
import app.effect.DelayTween;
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
import app.ui.FloatUtil;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import com.bridero.speed.core.Utils;

public final class ActivationPopup extends SceneNode implements TouchUpdatable {
    // Content image ids shown one after another for each slot
    private static final int[][] stageSlots = {
            {1, 3},
            {1, 2},
            {1},
            {3}
    };

    private ColorRect mask;
    private SceneNode panel;
    private Sprite background;
    private Sprite contentImage;
    private ButtonGroup buttonGroup;
    private MenuButton okButton;
    private MenuButton closeButton;

    private ButtonListener listener;
    private int slotIndex = 0;
    private int stepIndex = 0;
    /**
     * Holds the buttons visible at the current step, as set by showStep; initDefaults uses it to
     * delay-show only those buttons.
     */
    private MenuButton[] activeButtons = new MenuButton[2];

    public ActivationPopup(int slot, ButtonListener listener) {
        this.slotIndex = slot;
        this.listener = listener;
        // The listener must be stored before initDefaults, which hands it to both buttons.
        this.initDefaults();
    }

    private void showStep(int step) {
        this.stepIndex = step;
        // A slot outside 0 to 3, or a step past the end of the row, throws here.
        int[] steps = stageSlots[this.slotIndex];
        int contentId = steps[this.stepIndex];
        // File names are built from the content id; for example, id 3 loads content_3.jpg and
        // button_3.png.
        this.contentImage.setBitmap(FloatUtil.loadBitmap(String.format("PopupActivation/content_%d.jpg", contentId)));
        this.okButton.setImage(FloatUtil.loadBitmap(String.format("PopupActivation/button_%d.png", contentId)));
        // The close button only appears on the last step
        if (this.stepIndex < steps.length - 1) {
            this.closeButton.setVisible(false);
            // The listener can tell an OK press mid-sequence (2502) from one on the last step
            // (2503) by its id; the close button keeps 2501.
            this.okButton.setId(2502);
            this.activeButtons[0] = this.okButton;
            this.activeButtons[1] = null;
        } else {
            this.closeButton.setVisible(true);
            this.okButton.setId(2503);
            this.activeButtons[0] = this.okButton;
            this.activeButtons[1] = this.closeButton;
        }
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
        // The buttons are added to the popup itself in screen coordinates, not to this panel, so
        // the panel's scale tween is not applied to them.
        this.panel.setTranslateX((float) (Defaults.designWidth / 2));
        this.panel.setTranslateY((float) (Defaults.designHeight / 2));
        this.panel.setVisible(false);

        this.background = new Sprite("PopupActivation/bg.png");
        this.background.setTranslateX(0.0f);
        this.background.setTranslateY(0.0f);
        this.panel.addChild(this.background);

        this.contentImage = new Sprite();
        this.contentImage.initDefaults();
        this.contentImage.setTranslateX(this.background.getTranslateX());
        // Places the content image 34 units above the background's centre.
        this.contentImage.setTranslateY(this.background.getTranslateY() - 34.0f);
        this.panel.addChild(this.contentImage);

        this.buttonGroup = new ButtonGroup();

        this.okButton = MenuButton.create("PopupActivation/button_1.png");
        this.okButton.setEnabled(true);
        this.okButton.setTranslateX((float) Defaults.designWidth * 0.5f);
        this.okButton.setTranslateY((float) Defaults.designHeight * 0.5f + 149.0f);
        this.okButton.setListener(this.listener);
        this.buttonGroup.add(this.okButton);
        this.addChild(this.okButton);

        this.closeButton = MenuButton.create("PopupActivation/btn_close.png");
        this.closeButton.setEnabled(true);
        this.closeButton.setTranslateX((float) Defaults.designWidth * 0.5f - 251.0f);
        this.closeButton.setTranslateY((float) Defaults.designHeight * 0.5f - 158.0f);
        this.closeButton.setId(2501);
        this.closeButton.setListener(this.listener);
        this.buttonGroup.add(this.closeButton);
        this.addChild(this.closeButton);

        // showStep touches contentImage, okButton and closeButton, so it can run only after all
        // three are created.
        this.showStep(0);

        this.panel.setVisible(true);
        // The panel starts small at scale 0.2 before the scale tween is attached.
        this.panel.setScale(0.2f);
        this.panel.accept(new ScaleTween(0.2f, 1.0f));

        // Only the buttons of the first step are hidden and then shown by the sequence after a 0.3
        // delay. A null entry means the close button keeps the visibility showStep gave it.
        for (int i = 0; i < this.activeButtons.length; ++i) {
            MenuButton button = this.activeButtons[i];
            if (button != null) {
                button.setVisible(false);
                button.accept(new SequenceTween(new Tween[]{
                        new DelayTween(0.3f),
                        new ShowTween()
                }));
            }
        }
    }

    @Override
    public void onTouch(TouchEvent e) {
        this.buttonGroup.onTouch(e);
    }

    @Override
    public void update() {
        this.buttonGroup.update();
    }

    public void showNextStep() {
        // The next index is bounded by the row's last index. For example, in row {1, 3} a call at
        // step 0 shows step 1, and later calls keep showing step 1.
        int nextStep = Utils.clampInt(stageSlots[this.slotIndex].length - 1, this.stepIndex + 1);
        this.showStep(nextStep);
    }
}
