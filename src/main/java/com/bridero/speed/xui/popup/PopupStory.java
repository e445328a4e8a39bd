package com.bridero.speed.xui.popup;

import app.effect.RepeatForever;
import app.effect.OffsetTween;
import app.effect.SceneManager;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.TextLabel;

import com.bridero.speed.xui.level.TypewriterLabel;

import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.FloatUtil;
import app.ui.MenuButton;
import app.ui.TouchEvent;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Date;

/**
 * Story dialog popup.
 *
 * Action events sent to the listener (id field):
 * - 2803 : dialog story finished
 * - 2804 : player pressed the skip button
 */
public final class PopupStory extends SceneNode implements TouchUpdatable, ButtonListener {

    // speaker images
    private Bitmap speakerImage1;
    private Bitmap speakerImage2;
    private Bitmap speakerImage3;
    private Bitmap speakerImage4;


    // node for holding the popup content
    private SceneNode rootGroup;

    // sprites
    private Sprite background;
    private Sprite divider;
    private Sprite portrait;
    private TextLabel nameLabel;
    private Sprite speakerPortrait;
    private TextLabel speakerLabel;
    private Sprite continueButton;

    // text label for display the typewriter text
    private TypewriterLabel dialogText;

    // skipping buttons
    private ButtonGroup buttonGroup;
    private MenuButton nextButton;
    private MenuButton skipButton;

    /**
     * Wrap widths in pixels: the narrow one for lines with a speaker, the wide one for narration
     * lines starting with 5.
     */
    private final int narrowWidth = 580;
    private final int wideWidth = 640;

    /**
     * Auto-advance timer. elapsedMillis adds up milliseconds since typing finished, startTime
     * holds the last clock sample, and timing is true only while counting. A durationSeconds of
     * zero or less turns auto-advance off, because both onClick and update check it.
     */
    private float elapsedMillis = 0;
    private float durationSeconds = 3;
    private long startTime = 0;
    private boolean timing = false;
    private ButtonListener listener;

    /**
     * lineIndex points at the line on show; lineActive is true from showLine until the label
     * reports the line fully typed.
     */
    private String[] lines;
    private int lineIndex;
    private boolean lineActive;

    public PopupStory(ButtonListener listener, String[] contents) {
        this.listener = listener;
        // Each entry must begin with a prefix digit; showLine strips that digit and shows the
        // rest.
        this.lines = contents;
        this.lineIndex = 0;
        this.lineActive = false;
        this.initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();

        // create image pool
        speakerImage1 = FloatUtil.loadBitmap("PopupStory/1.png");
        speakerImage2 = FloatUtil.loadBitmap("PopupStory/2.png");
        speakerImage3 = FloatUtil.loadBitmap("PopupStory/3.png");
        speakerImage4 = FloatUtil.loadBitmap("PopupStory/4.png");

        // the content node moves together
        rootGroup = new SceneNode();
        rootGroup.initDefaults();
        this.addChild(rootGroup);
        rootGroup.setTranslateX(Defaults.designWidth/2);
        rootGroup.setTranslateY(Defaults.designHeight/2);

        // create background sprite
        background = new Sprite("PopupStory/bg.png");
        rootGroup.addChild(background);
        background.setTranslateX(0);
        background.setTranslateY(150);

        // create dialog text divider line
        divider = new Sprite("PopupStory/line.png");
        rootGroup.addChild(divider);


        // dialog box right side portrait
        portrait = new Sprite();
        rootGroup.addChild(portrait);
        // This is a bottom-centre pivot. rootGroup is already at half the screen height, so a
        // local Y of designHeight/2 puts the portrait's bottom edge on the bottom of the screen.
        portrait.setPivot(0.5f, 1f);
        portrait.setTranslateX(background.getTranslateX() + 295);
        portrait.setTranslateY(Defaults.designHeight/2);

        // dialog box right side speaker name
        nameLabel = new TextLabel("", 22, 24);
        rootGroup.addChild(nameLabel);
        nameLabel.setTranslateX(background.getTranslateX() + 200);
        nameLabel.setTranslateY(background.getTranslateY()-46);
        nameLabel.setColor(Color.rgb(213, 140, 15));

        // dialog box left side speaker
        speakerPortrait = new Sprite();
        rootGroup.addChild(speakerPortrait);
        speakerPortrait.setPivot(0.5f, 1f);
        speakerPortrait.setTranslateX(background.getTranslateX() -320);
        speakerPortrait.setTranslateY(Defaults.designHeight/2);

        // dialog box left side speaker name
        speakerLabel = new TextLabel("", 22, 20);
        rootGroup.addChild(speakerLabel);
        speakerLabel.setTranslateX(background.getTranslateX() - 210);
        speakerLabel.setTranslateY(background.getTranslateY()-46);
        speakerLabel.setColor(Color.rgb(213, 140, 15));

        // create dialog text label
        dialogText = new TypewriterLabel("", 22);
        rootGroup.addChild(dialogText);
        // Starts narrow; showLine sets the width again for each line.
        dialogText.setWrapWidth(narrowWidth);
        dialogText.setCharInterval(6);
        dialogText.setShowCursor((byte) 1);
        // With this popup as listener, the label's completion event comes back through onClick.
        dialogText.setListener(this);
        dialogText.setCompleteEvent();

        // dialog continue icon
        continueButton = new Sprite("PopupStory/btnContinue.png");
        rootGroup.addChild(continueButton);

        //
        // the buttons are added to this node, not to the content node
        //
        buttonGroup = new ButtonGroup();

        // touch the content area to continue
        nextButton = MenuButton.create(30, (int) (rootGroup.getTranslateY() + background.getTranslateY() - 50), 740, 100);
        // The rectangle passed to create is in screen coordinates, because the buttons hang off
        // this node. Its top is designHeight/2 + 150 - 50, e.g. 340 on a 480-pixel-high screen,
        // giving a 740x100 strip over the text.
        nextButton.initDefaults();
        this.addChild(nextButton);
        buttonGroup.add(nextButton);
        nextButton.setListener(this);
        nextButton.setId(2801);

        // skip to end of story
        skipButton = MenuButton.create("PopupStory/btnJump.png");
        // The skip button sits near the top-left corner of the screen, since it is a child of this
        // node rather than of rootGroup.
        skipButton.setPosition(7, 10);
        skipButton.setListener(this);
        // The hit rectangle starts 10 to the left of and 8 above the button's position and
        // measures 97 by 53.
        skipButton.setHitArea(-10, -8, 97, 53);
        skipButton.setId(2804);
        this.addChild(skipButton);
        buttonGroup.add(skipButton);

        // Nothing is drawn until showLine runs.
        this.setVisible(false);
    }

    @Override
    public void onClick(ActionEvent event) {
        int actionId = event.getId();
        // Event 2802 comes from the typewriter label once the current line is fully typed.
        if(actionId == 2802) {
            // the text line is fully shown
            continueButton.setVisible(true);
            lineActive = false;

            if(durationSeconds > 0) {
                elapsedMillis = 0;
                // The countdown starts from the end of typing, so each line stays on screen for
                // three seconds after its last character appears, whatever its length.
                startTime = new Date().getTime();
                timing = true;
            }
        } else if(actionId == 2801) {
            // A tap while typing only finishes the line, and the later 2802 event then starts the
            // timer; a tap after typing advances.
            if(lineActive) {
                // text still in progress? Jump to end of line!
                dialogText.reset();
            } else {
                // goto next line
                lineIndex++;

                // The index is raised before the check, so after the last line it equals
                // lines.length and the end-of-story event goes out in place of showLine.
                if(lineIndex < lines.length) {
                    showLine();
                } else {
                    // end of story
                    listener.onClick(new ActionEvent(this, 2803));
                }
            }
        } else if(actionId == 2804) {
            // skip to end of story
            listener.onClick(new ActionEvent(this, 2804));
        }
    }

    @Override
    public void onTouch(TouchEvent event) {
        buttonGroup.onTouch(event);
    }

    @Override
    public void update() {
        // Besides the buttons, the continue icon is ticked here, so its bounce only runs while the
        // owner calls update.
        buttonGroup.update();
        continueButton.tick();

        if(durationSeconds > 0 && timing) {
            long now = new Date().getTime();
            // Time is sampled every frame, and the gap since the last sample is added up. For
            // example, at about 16 ms per frame, 188 frames add up to just over 3000 ms (3 ×
            // 1000), and the line then advances.
            float delta = (now - startTime);
            elapsedMillis += delta;
            startTime = now;
            if (elapsedMillis >= durationSeconds * 1000) {
                // trigger the next line after predefined time interval
                timing = false;
                // Timing is cleared first so the timer fires once per line. This call arrives with
                // lineActive already false, so it advances to the next line just as a tap would.
                this.onClick(new ActionEvent(this, 2801));
            }
        }
    }


    /**
     * Only visibility changes; the button stays in buttonGroup.
     */
    public void hideSkip() {
        skipButton.setVisible(false);
    }

    /**
     * Starts the current line
     */
    public void showLine() {
        // Once the index has passed the last line, the call does nothing.
        if(lineIndex < lines.length) {
            lineActive = true;
            timing = false;
            setVisible(true);

            // Each branch below sets every widget again, because the same sprites and labels are
            // reused from line to line. A first character other than 1 to 6 matches no branch, and
            // everything is left as it was.
            int dialogWidth = wideWidth;
            String text = lines[lineIndex];

            if(text.startsWith("1")) {
                // speaker on the left side
                // 1 is prefix, actual text begins at char 2
                text = text.substring(1);

                divider.setVisible(true);
                divider.setPivot(0, 0);
                divider.setTranslateX(background.getTranslateX() - 220);
                divider.setTranslateY(background.getTranslateY() - 20);
                // Mirrored about its pivot, so it points the opposite way from the right-speaker
                // layout, where the scale is 1.
                divider.setScaleX(-1);

                portrait.setVisible(false);
                nameLabel.setVisible(false);

                // Prefix 1: the left portrait and name are shown and the right ones hidden.
                speakerPortrait.setBitmap(speakerImage1);
                speakerPortrait.setVisible(true);

                speakerLabel.setText("轻 风");
                speakerLabel.setVisible(true);
                speakerLabel.setTranslateX(background.getTranslateX() - 210);
                speakerLabel.setTranslateY(background.getTranslateY() - 46);

                dialogWidth = narrowWidth;
                dialogText.setWrapWidth(dialogWidth);
                dialogText.setText(text);
                // Left-speaker text starts 210 left of the background's centre, clear of the left
                // portrait; with the 580 width it reaches 370 right of centre.
                dialogText.setTranslateX(background.getTranslateX() - 210);
                dialogText.setTranslateY(background.getTranslateY() - 10);
                dialogText.start();

                continueButton.setTranslateX(background.getTranslateX() + 335);
                continueButton.setTranslateY(background.getTranslateY() + 30);
                // Old tweens are cleared before the new bounce is queued, or every line would
                // stack another endless bounce on the icon. The +10 and -10 offsets cancel out
                // over each cycle.
                SceneManager.getInstance().removeActions(continueButton);
                continueButton.accept(new RepeatForever(new SequenceTween(new OffsetTween(10), new OffsetTween(-10))));
                // The icon stays hidden until the 2802 event shows it at the end of typing.
                continueButton.setVisible(false);
            } else  if(text.startsWith("2") || text.startsWith("6")) {
                // speaker on the right side
                boolean secret = text.startsWith("6");
                // 2 or 6 is prefix, actual text begins at char 2
                text = text.substring(1);

                divider.setVisible(true);
                divider.setPivot(1, 0);
                divider.setTranslateX(background.getTranslateX() + 210);
                divider.setTranslateY(background.getTranslateY() - 20);
                divider.setScaleX(1);

                portrait.setBitmap(secret ? speakerImage4 : speakerImage2);
                portrait.setVisible(true);
                nameLabel.setText(secret ? "神秘女子" : "青 花");
                nameLabel.setVisible(true);
                speakerPortrait.setVisible(false);
                speakerLabel.setVisible(false);

                dialogWidth = narrowWidth;
                dialogText.setWrapWidth(dialogWidth);
                dialogText.setText(text);
                // With the speaker on the right, the text starts 370 left of centre and, at width
                // 580, ends 210 right of centre, where the divider is anchored.
                dialogText.setTranslateX(background.getTranslateX() - 370);
                dialogText.setTranslateY(background.getTranslateY() - 10);
                dialogText.start();

                continueButton.setTranslateX(background.getTranslateX() + 185);
                continueButton.setTranslateY(background.getTranslateY() + 30);
                SceneManager.getInstance().removeActions(continueButton);
                continueButton.accept(new RepeatForever(new SequenceTween(new OffsetTween(10), new OffsetTween(-10))));
                continueButton.setVisible(false);
            } else if(text.startsWith("3") || text.startsWith("4")) {
                // another speaker on the left side
                boolean secret = text.startsWith("3");
                // 3 or 4 is prefix, actual text begins at char 2
                text = text.substring(1);

                divider.setVisible(true);
                divider.setPivot(0, 0);
                divider.setTranslateX(background.getTranslateX() - 220);
                divider.setTranslateY(background.getTranslateY() - 20);
                divider.setScaleX(-1);

                portrait.setVisible(false);
                nameLabel.setVisible(false);

                speakerPortrait.setBitmap(speakerImage3);
                speakerPortrait.setVisible(true);

                speakerLabel.setText(secret ? "神秘人" : "TG老板");
                speakerLabel.setVisible(true);
                // This name sits 205 left of centre, 5 pixels right of where prefix 1 puts its
                // name.
                speakerLabel.setTranslateX(background.getTranslateX() - 205);
                speakerLabel.setTranslateY(background.getTranslateY() - 46);

                dialogWidth = narrowWidth;
                dialogText.setWrapWidth(dialogWidth);
                dialogText.setText(text);
                dialogText.setTranslateX(background.getTranslateX() - 210);
                dialogText.setTranslateY(background.getTranslateY() - 10);
                dialogText.start();

                continueButton.setTranslateX(background.getTranslateX() + 335);
                continueButton.setTranslateY(background.getTranslateY() + 30);
                SceneManager.getInstance().removeActions(continueButton);
                continueButton.accept(new RepeatForever(new SequenceTween(new OffsetTween(10), new OffsetTween(-10))));
                continueButton.setVisible(false);
            }  else  if(text.startsWith("5")) {
                // no speaker, wide text
                // 5 is prefix, actual text begins at char 2
                text = text.substring(1);

                // Prefix 5 is narration: every speaker widget and the divider are hidden.
                divider.setVisible(false);
                portrait.setVisible(false);
                nameLabel.setVisible(false);
                speakerPortrait.setVisible(false);
                speakerLabel.setVisible(false);

                dialogText.setWrapWidth(wideWidth);
                dialogText.setText(text);
                // Text starts 320 left of centre and wraps at 640, so it spans from -320 to +320
                // around the background's centre. It sits 25 higher than the speaker lines.
                dialogText.setTranslateX(background.getTranslateX() - 320);
                dialogText.setTranslateY(background.getTranslateY() - 35);
                dialogText.start();

                continueButton.setTranslateX(background.getTranslateX() + 300);
                continueButton.setTranslateY(background.getTranslateY() + 30);
                SceneManager.getInstance().removeActions(continueButton);
                continueButton.accept(new RepeatForever(new SequenceTween(new OffsetTween(10), new OffsetTween(-10))));
                continueButton.setVisible(false);
            }
        }
    }
}
