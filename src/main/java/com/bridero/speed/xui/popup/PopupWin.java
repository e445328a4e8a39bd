/*
 * Shows the result popup after a winning race: a dimmed backdrop, a centred panel with a title,
 * stars and score and coin rows, an award roll, and the action buttons. initDefaults() builds
 * every node and runs phase 1. After that the host calls update() every frame, which ticks the
 * children and expires queued timers, while onTouch() and onClick() handle input. Touches go to
 * whichever child popup is open, the congrats popup first and then the rank-up popup, and
 * otherwise to the button group. Replay, continue and VIP presses go straight to the outer
 * listener. The lottery press and the child-popup events come back here, advance the phases, and
 * some are then forwarded outward. doubleCoins() can be called from outside to switch to the plain
 * layout and double the multiplier.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.core.TouchUpdatable;
import app.effect.ColorRect;
import app.effect.ShakeTween;
import app.effect.ScaleTween;
import app.effect.DelayTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.SlideTween;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.effect.Tween;
import app.effect.WrapTween;
import app.ui.ActionEvent;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.FloatUtil;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.xui.core.DelayTimer;
import com.bridero.speed.xui.level.AwardPopup;

import java.util.Vector;

/**
 * Win result popup. Every element starts hidden and is revealed one phase at a time by
 * showNextPhase(). Timed phases queue a "showEffect" DelayTimer. The other phases wait for a
 * button or child-popup event in onEvent().
 */
public final class PopupWin extends SceneNode implements TouchUpdatable, ButtonListener {
    /**
     * Receives clicks from the replay, continue and VIP buttons directly, plus the 2307 and 3601
     * events that onClick() forwards.
     */
    ButtonListener listener;
    int rank;
    String score;
    String playerName;
    /**
     * Coin amount before the multiplier. Phase 8 shows it, and doubleCoins() uses it to work out
     * how much gold to add.
     */
    int baseCoins;
    int level;
    /**
     * Passed to the award roll. Phase 13 pairs levelData[index] with value for the congrats popup.
     */
    int[] levelData;
    int index;
    int value;
    String label;
    boolean newRecord;
    /**
     * A mode of 1 leaves the replay button hidden and centres the continue button.
     */
    int mode;
    /**
     * Phase 9 shows the multiplier image only when this is above 1, and doubleCoins() doubles it.
     */
    int multiplier;
    /**
     * When set, phase 9 detours through phase 99, the rank-up popup, before phase 10.
     */
    boolean isFinal;
    private ColorRect dimmer;
    private SceneNode panel;
    private Sprite background;
    private Sprite titleImage;
    private Sprite leftStar;
    private Sprite rightStar;
    private Sprite centerStar;
    private Sprite dividerH;
    private Sprite dividerV;
    private Sprite newRecordImage;
    private AwardPopup awardRoll;
    private TextLabel scoreLabel;
    private TextLabel scoreValue;
    private TextLabel coinLabel;
    private TextLabel coinValue;
    private Sprite multiplierImage;
    private ButtonGroup buttons;
    private MenuButton replayButton;
    private MenuButton continueButton;
    private MenuButton vipButton;
    private MenuButton lotteryButton;
    private AwardInfoPopup congratsPopup;
    private RankUpPopup rankUpPopup;
    int frameCount = 5;
    /**
     * Next phase that showNextPhase() will run. Starts at 1, runs in order up to 15, with one
     * detour through 99 when isFinal is set.
     */
    int phase = 1;
    /**
     * DelayTimer objects queued by the phases. update() polls them and removes each one as it
     * fires.
     */
    Vector pendingEffects = new Vector();

    public PopupWin(ButtonListener listener, int rank, String score, String playerName, int coins, int level, int[] awardLevels, int index, String label, int value, boolean newRecord, int mode, int multiplier, boolean isFinal) {
        this.listener = listener;
        this.rank = rank;
        this.score = score;
        this.playerName = playerName;
        this.baseCoins = coins;
        this.level = level;
        this.levelData = awardLevels;
        this.index = index;
        this.value = value;
        this.label = label;
        this.newRecord = newRecord;
        this.mode = mode;
        this.multiplier = multiplier;
        this.isFinal = isFinal;
        // Runs after every field is set, because the layout reads rank, newRecord, mode and
        // multiplier. It ends by running phase 1.
        initDefaults();
    }

    /**
     * Each branch bumps phase before it starts its effects, so any later call, whether from a
     * timer or an event, runs the following phase. Phases that queue a timer chain on by
     * themselves. Phase 10 waits for the lottery click, 12 waits for a 2308 event, 13 waits for
     * the congrats popup's 3701, and 99 waits for the rank-up popup's 3601. After phase 15 the
     * counter reaches 16 and further calls do nothing.
     */
    private void showNextPhase() {
        DelayTimer effect;
        long delay = 0;
        if (this.phase == 1) {
            this.phase++;
            this.background.setVisible(true);
            effect = new DelayTimer("showEffect", 250);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 2) {
            this.phase++;
            this.titleImage.setVisible(true);
            this.titleImage.setScale(5.0f);
            this.titleImage.accept(new WrapTween(new ScaleTween(0.3f, 1.0f), 1.0f));
            Tween[] steps = new Tween[2];
            steps[0] = new DelayTween(0.25f);
            steps[1] = new ShakeTween((byte) 0);
            this.panel.accept(new SequenceTween(steps));
            effect = new DelayTimer("showEffect", 600);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 3) {
            this.phase++;
            // With rank 1 there are three stars (at -85, 0 and 85), so the side stars settle at
            // 0.7. A single star for rank 2 or 3 settles at 1.0.
            float scale = this.rank == 1 ? 0.7f : 1.0f;
            this.leftStar.setVisible(true);
            this.leftStar.setScale(5.0f);
            this.leftStar.accept(new WrapTween(new ScaleTween(0.3f, scale), 1.0f));
            Tween[] steps = new Tween[2];
            steps[0] = new DelayTween(0.25f);
            steps[1] = new ShakeTween((byte) 0);
            this.panel.accept(new SequenceTween(steps));
            effect = new DelayTimer("showEffect", 600);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 4) {
            this.phase++;
            // When there is no right star, as with rank 3, the delay stays 0 and phase 5 runs on a
            // following frame with no animation. Phase 5 does the same for a missing centre star,
            // as with ranks 2 and 3.
            if (this.rightStar != null) {
                delay = 600;
                float scale = this.rank == 1 ? 0.7f : 1.0f;
                this.rightStar.setVisible(true);
                this.rightStar.setScale(5.0f);
                this.rightStar.accept(new WrapTween(new ScaleTween(0.3f, scale), 1.0f));
                Tween[] steps = new Tween[2];
                steps[0] = new DelayTween(0.25f);
                steps[1] = new ShakeTween((byte) 0);
                this.panel.accept(new SequenceTween(steps));
            }
            effect = new DelayTimer("showEffect", delay);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 5) {
            this.phase++;
            if (this.centerStar != null) {
                delay = 600;
                this.centerStar.setVisible(true);
                this.centerStar.setScale(5.0f);
                this.centerStar.accept(new WrapTween(new ScaleTween(0.3f, 1.0f), 1.0f));
                Tween[] steps = new Tween[2];
                steps[0] = new DelayTween(0.25f);
                steps[1] = new ShakeTween((byte) 0);
                this.panel.accept(new SequenceTween(steps));
            }
            effect = new DelayTimer("showEffect", delay);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 6) {
            this.phase++;
            // The horizontal divider appears only in the plain layout. The VIP layout shows the
            // vertical divider instead.
            if (this.vipButton != null) {
                this.dividerH.setVisible(false);
            } else {
                this.dividerH.setVisible(true);
            }
            if (this.dividerV != null) {
                this.dividerV.setVisible(true);
            }
            float valueX = this.scoreValue.getTranslateX();
            float valueY = this.scoreValue.getTranslateY();
            float labelX = this.scoreLabel.getTranslateX();
            float labelY = this.scoreLabel.getTranslateY();
            this.scoreValue.setVisible(true);
            // Starts half a screen to the right of the resting x and slides back in 0.2 s. With
            // designWidth 800 and valueX 20 it starts at 420.
            this.scoreValue.setTranslateX(((float) (Defaults.designWidth / 2)) + valueX);
            this.scoreValue.accept(new SlideTween(0.2f, valueX, valueY));
            this.scoreLabel.setVisible(true);
            this.scoreLabel.setTranslateX(((float) (Defaults.designWidth / 2)) + labelX);
            this.scoreLabel.accept(new SlideTween(0.2f, labelX, labelY));
            effect = new DelayTimer("showEffect", 100);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 7) {
            this.phase++;
            float valueX = this.coinValue.getTranslateX();
            float valueY = this.coinValue.getTranslateY();
            float labelX = this.coinLabel.getTranslateX();
            float labelY = this.coinLabel.getTranslateY();
            this.coinValue.setVisible(true);
            this.coinValue.setTranslateX(((float) (Defaults.designWidth / 2)) + valueX);
            this.coinValue.accept(new SlideTween(0.2f, valueX, valueY));
            this.coinLabel.setVisible(true);
            this.coinLabel.setTranslateX(((float) (Defaults.designWidth / 2)) + labelX);
            this.coinLabel.accept(new SlideTween(0.2f, labelX, labelY));
            effect = new DelayTimer("showEffect", 200);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 8) {
            this.phase++;
            if (this.newRecordImage != null) {
                this.newRecordImage.setVisible(true);
                this.newRecordImage.setScale(0.1f);
                Tween[] steps = new Tween[2];
                steps[0] = new WrapTween(new ScaleTween(0.3f, 1.2f), 1.0f);
                steps[1] = new ScaleTween(0.15f, 1.0f);
                Tween sequence = new SequenceTween(steps);
                this.newRecordImage.accept(sequence);
            }
            // The coin text was built as "0" and gets its value here. update() calls
            // coinValue.tick() every frame.
            this.coinValue.setValue(this.baseCoins);
            // 2500 ms is the longest wait in the chain, leaving time for the coin value to tick
            // before phase 9.
            effect = new DelayTimer("showEffect", 2500);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 9) {
            // Final rounds take a detour through phase 99 (rank-up popup) before phase 10. Other
            // rounds go straight to 10.
            if (this.isFinal) {
                this.phase = 99;
            } else {
                this.phase++;
            }
            // Without a multiplier above 1 the delay stays 0, so the next phase follows at once.
            if (this.multiplier > 1) {
                delay = 800;
                this.multiplierImage.setVisible(true);
                this.multiplierImage.setScale(5.0f);
                this.multiplierImage.accept(new WrapTween(new ScaleTween(0.3f, 1.0f), 1.0f));
                Tween[] steps = new Tween[2];
                steps[0] = new DelayTween(0.25f);
                steps[1] = new ShakeTween((byte) 0);
                this.panel.accept(new SequenceTween(steps));
            }
            effect = new DelayTimer("showEffect", delay);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 99) {
            // Phase 99 continues at 10. No timer is queued; the rank-up popup's 3601 event runs
            // phase 10.
            this.phase = 10;
            this.rankUpPopup = new RankUpPopup(this);
            addChild(this.rankUpPopup);
        } else if (this.phase == 10) {
            this.phase++;
            if (this.vipButton != null) {
                this.vipButton.setVisible(true);
            }
            // No timer is queued here: the chain stops until the lottery button is pressed, which
            // hides it and runs phase 11.
            this.lotteryButton.setVisible(true);
        } else if (this.phase == 11) {
            this.phase++;
            if (this.vipButton != null) {
                // The VIP button is hidden while the award roll is on screen, and phase 15 shows
                // it again.
                this.vipButton.setVisible(false);
            }
            float rollX = this.awardRoll.getTranslateX();
            float rollY = this.awardRoll.getTranslateY();
            this.awardRoll.setVisible(true);
            // The roll starts half a screen below its resting y and slides up in 0.2 s.
            this.awardRoll.setTranslateY(((float) (Defaults.designHeight / 2)) + rollY);
            this.awardRoll.accept(new SlideTween(0.2f, rollX, rollY));
            effect = new DelayTimer("showEffect", 300);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 12) {
            this.phase++;
            // No timer is queued: the next phase runs when a 2308 event reaches onClick().
            this.awardRoll.startRoll();
        } else if (this.phase == 13) {
            this.phase++;
            // The congrats popup gets a single pair: the award level at index, and value.
            this.congratsPopup = new AwardInfoPopup(this, new int[][]{new int[]{this.levelData[this.index], this.value}});
            addChild(this.congratsPopup);
            SoundManager.getInstance().playSoundOnce("game_congratulation");
        } else if (this.phase == 14) {
            this.phase++;
            // Slides the roll back down by half a screen height, the reverse of phase 11.
            SlideTween slideTween = new SlideTween(0.2f, this.awardRoll.getTranslateX(), this.awardRoll.getTranslateY() + ((float) (Defaults.designHeight / 2)));
            this.awardRoll.accept(slideTween);
            effect = new DelayTimer("showEffect", 300);
            this.pendingEffects.addElement(effect);
        } else if (this.phase == 15) {
            // This is the last phase: phase becomes 16, which matches no branch, so later calls
            // change nothing.
            this.phase++;
            if (this.vipButton != null) {
                this.vipButton.setVisible(true);
            }
            // In mode 1 only the continue button appears, centred by initDefaults().
            if (this.mode != 1) {
                this.replayButton.setVisible(true);
            }
            this.continueButton.setVisible(true);
        }
    }

    @Override
    public final void initDefaults() {
        String imgName;
        super.initDefaults();
        // The dimmer is added first, so it covers the whole design area beneath everything else at
        // 85% opacity.
        this.dimmer = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
        this.dimmer.setAlpha(0.85f);
        addChild(this.dimmer);
        // Panel children are positioned relative to the screen centre, and shaking the panel moves
        // them together.
        this.panel = new SceneNode();
        this.panel.initDefaults();
        addChild(this.panel);
        this.panel.setTranslateX((float) (Defaults.designWidth / 2));
        this.panel.setTranslateY((float) (Defaults.designHeight / 2));
        this.background = new Sprite("PopupWin/bg.png");
        this.background.setTranslateX(0f);
        this.background.setTranslateY(0f);
        this.panel.addChild(this.background);
        this.background.setVisible(false);
        // The title image is picked by rank, so rank 2 loads "PopupWin/2.png".
        imgName = new StringBuilder("PopupWin/").append(this.rank).append(".png").toString();
        this.titleImage = new Sprite(imgName);
        this.titleImage.setTranslateX(0f);
        this.titleImage.setTranslateY(-62f);
        this.panel.addChild(this.titleImage);
        this.titleImage.setVisible(false);
        // Star layout by rank: three stars for rank 1, two at plus and minus 50 for rank 2, one
        // centred star for rank 3. Other ranks get no stars.
        if (this.rank == 1) {
            this.leftStar = new Sprite("PopupWin/win_star.png");
            this.leftStar.setTranslateX(-85f);
            this.leftStar.setTranslateY(-2f);
            this.panel.addChild(this.leftStar);
            this.leftStar.setVisible(false);
            this.rightStar = new Sprite("PopupWin/win_star.png");
            this.rightStar.setTranslateX(85f);
            this.rightStar.setTranslateY(-2f);
            this.panel.addChild(this.rightStar);
            this.rightStar.setVisible(false);
            this.centerStar = new Sprite("PopupWin/win_star.png");
            this.centerStar.setTranslateX(0f);
            this.centerStar.setTranslateY(-2f);
            this.panel.addChild(this.centerStar);
            this.centerStar.setVisible(false);
        } else if (this.rank == 2) {
            this.leftStar = new Sprite("PopupWin/win_star.png");
            this.leftStar.setTranslateX(-50f);
            this.leftStar.setTranslateY(-2f);
            this.panel.addChild(this.leftStar);
            this.leftStar.setVisible(false);
            this.rightStar = new Sprite("PopupWin/win_star.png");
            this.rightStar.setTranslateX(50f);
            this.rightStar.setTranslateY(-2f);
            this.panel.addChild(this.rightStar);
            this.rightStar.setVisible(false);
        } else if (this.rank == 3) {
            this.leftStar = new Sprite("PopupWin/win_star.png");
            this.leftStar.setTranslateX(0f);
            this.leftStar.setTranslateY(-2f);
            this.panel.addChild(this.leftStar);
            this.leftStar.setVisible(false);
        }
        this.dividerH = new Sprite("PopupWin/lineH.png");
        this.dividerH.setTranslateX(0f);
        this.dividerH.setTranslateY(110f);
        this.panel.addChild(this.dividerH);
        this.dividerH.setVisible(false);

        // VIP check
        boolean showVip = PlayerProfile.getInstance().isFullActivated() && PlayerProfile.getInstance().getVipLevel() < 2;
        int labelX, valX;
        if (!showVip) {
            // Non-VIP layout: texts span the centre. doubleCoins() restores these same x
            // values (-133 and 117).
            labelX = -133;
            valX = 117;
        } else {
            this.dividerV = new Sprite("PopupWin/lineV.png");
            float lineY = this.dividerH.getTranslateY();
            this.dividerV.setTranslateX(0f);
            this.dividerV.setTranslateY(lineY);
            this.panel.addChild(this.dividerV);
            this.dividerV.setVisible(false);
            // VIP layout: the labels move to x 20 and the values to 270, right of the vertical
            // divider at x 0.
            labelX = 20;
            valX = 270;
        }
        this.scoreLabel = new TextLabel("当前成绩", 28, 6);
        this.scoreLabel.setTranslateX((float) labelX);
        this.scoreLabel.setTranslateY(85f);
        this.panel.addChild(this.scoreLabel);
        this.scoreLabel.setVisible(false);
        imgName = this.score;
        this.scoreValue = new TextLabel(imgName, 28, 10);
        this.scoreValue.setTranslateX((float) valX);
        this.scoreValue.setTranslateY(85f);
        this.panel.addChild(this.scoreValue);
        this.scoreValue.setVisible(false);
        this.coinLabel = new TextLabel("所得金币", 28, 6);
        this.coinLabel.setTranslateX((float) labelX);
        this.coinLabel.setTranslateY(138f);
        this.panel.addChild(this.coinLabel);
        this.coinLabel.setVisible(false);
        this.coinValue = new TextLabel("0", 28, 10);
        this.coinValue.setTranslateX((float) valX);
        this.coinValue.setTranslateY(138f);
        this.panel.addChild(this.coinValue);
        this.coinValue.setVisible(false);
        // At least 2 is used for the file name, so a multiplier of 1 still loads
        // "PopupWin/mult_2.png". That image stays hidden unless phase 9 or doubleCoins() shows it.
        int multVal = Math.max(this.multiplier, 2);
        imgName = new StringBuilder("PopupWin/mult_").append(multVal).append(".png").toString();
        this.multiplierImage = new Sprite(imgName);
        // The left-middle pivot, placed 10 past the value column, lets the image grow rightward
        // from the value.
        this.multiplierImage.setPivot(0.0f, 0.5f);
        this.multiplierImage.setTranslateX((float) (valX + 10));
        this.multiplierImage.setTranslateY(133f);
        this.panel.addChild(this.multiplierImage);
        this.multiplierImage.setVisible(false);
        if (this.newRecord) {
            this.newRecordImage = new Sprite("PopupWin/newRecordImg.png");
            this.newRecordImage.setTranslateX(180f);
            this.newRecordImage.setTranslateY(-51f);
            this.panel.addChild(this.newRecordImage);
            this.newRecordImage.setVisible(false);
        }
        this.buttons = new ButtonGroup();
        imgName = "common/game_end_replay.png";
        this.replayButton = MenuButton.create(imgName);
        this.replayButton.setEnabled(true);
        // Replay, continue and VIP clicks go straight to the outer listener. Only the lottery
        // button reports to this popup.
        this.replayButton.setListener(this.listener);
        this.replayButton.setId(2301);
        // Replay sits 130 left of centre, and continue sits 130 right at the same y, unless mode 1
        // centres it.
        this.replayButton.setPosition((Defaults.designWidth / 2) - 130, (Defaults.designHeight / 2) + 211);
        this.replayButton.setHitArea(-10, -5, 155, 53);
        addChild(this.replayButton);
        this.buttons.add(this.replayButton);
        this.replayButton.setVisible(false);
        imgName = "common/game_end_continue.png";
        this.continueButton = MenuButton.create(imgName);
        this.continueButton.setEnabled(true);
        this.continueButton.setListener(this.listener);
        this.continueButton.setId(2303);
        this.continueButton.setTranslateX((float) ((Defaults.designWidth / 2) + 130));
        this.continueButton.setTranslateY(this.replayButton.getTranslateY());
        this.continueButton.setHitArea(-10, -5, 155, 53);
        addChild(this.continueButton);
        this.buttons.add(this.continueButton);
        this.continueButton.setVisible(false);
        if (this.mode == 1) {
            this.continueButton.setTranslateX((float) (Defaults.designWidth / 2));
            this.continueButton.setTranslateY(this.replayButton.getTranslateY());
        }
        if (showVip) {
            imgName = "PopupWin/win_btn_vip.png";
            this.vipButton = MenuButton.create(imgName);
            this.vipButton.setEnabled(true);
            this.vipButton.setListener(this.listener);
            this.vipButton.setId(2316);
            this.vipButton.setPosition(248, 351);
            addChild(this.vipButton);
            this.buttons.add(this.vipButton);
            this.vipButton.setVisible(false);
        }
        imgName = "PopupWin/win_btn_Lottery.png";
        this.lotteryButton = MenuButton.create(imgName);
        this.lotteryButton.setEnabled(true);
        // The lottery click is handled in onClick() here, which starts the award roll phases.
        this.lotteryButton.setListener(this);
        this.lotteryButton.setId(2317);
        this.lotteryButton.setPosition(Defaults.designWidth / 2, (Defaults.designHeight / 2) + 215);
        addChild(this.lotteryButton);
        this.buttons.add(this.lotteryButton);
        this.lotteryButton.setVisible(false);
        // The roll is given this popup as its listener, so its events come back through onClick().
        this.awardRoll = new AwardPopup(this, this.levelData, this.index);
        this.awardRoll.setTranslateX(0f);
        this.awardRoll.setTranslateY(142f);
        this.panel.addChild(this.awardRoll);
        this.awardRoll.setVisible(false);
        showNextPhase();
    }

    @Override
    public final void onClick(ActionEvent actionEvent) {
        // 3701 comes from the congrats popup, 2308 advances phase 12 to 13, 2317 is the lottery
        // button, and 3601 comes from the rank-up popup.
        int i = actionEvent.getId();
        if (i == 3701) {
            // Advances first (phase 13 to 14 slides the roll out), then drops the congrats popup
            // and reports 2307 outward.
            showNextPhase();
            if (this.congratsPopup != null) {
                removeChild(this.congratsPopup);
                this.congratsPopup.destroy();
                this.congratsPopup = null;
            }
            if (this.listener != null) {
                this.listener.onClick(new ActionEvent(this, 2307));
            }
        } else if (i == 2308) {
            showNextPhase();
        } else if (i == 2317) {
            SoundManager.getInstance().playButtonSound();
            this.lotteryButton.setVisible(false);
            // The button is hidden first, so it cannot be pressed again while phase 11 brings in
            // the roll.
            showNextPhase();
        } else if (i == 3601) {
            SoundManager.getInstance().playButtonSound();
            // On the final path phase is 10 at this point, so this shows the lottery and VIP
            // buttons. The rank-up popup is removed afterwards and 3601 is passed outward.
            showNextPhase();
            if (this.rankUpPopup != null) {
                removeChild(this.rankUpPopup);
                this.rankUpPopup.destroy();
                this.rankUpPopup = null;
            }
            if (this.listener != null) {
                this.listener.onClick(new ActionEvent(this, 3601));
            }
        }
    }

    @Override
    public final void onTouch(TouchEvent event) {
        // Input is modal: while a child popup is open, the buttons get no touches.
        if (this.congratsPopup != null) {
            this.congratsPopup.onTouch(event);
        } else if (this.rankUpPopup != null) {
            this.rankUpPopup.onTouch(event);
        } else {
            this.buttons.onTouch(event);
        }
    }

    @Override
    public final void update() {
        // The children are ticked before the timers are checked, so a phase started by a timer
        // affects the nodes on the next frame.
        this.buttons.update();
        this.coinValue.tick();
        if (this.congratsPopup != null) {
            this.congratsPopup.update();
        }
        if (this.rankUpPopup != null) {
            this.rankUpPopup.update();
        }
        this.awardRoll.update();
        // Walks backwards so removing the current timer does not skip the next one. Timers added
        // by showNextPhase() during the loop sit past the start index and wait for the next
        // frame.
        int i = this.pendingEffects.size() - 1;
        while (i >= 0) {
            DelayTimer delayTimer = (DelayTimer) this.pendingEffects.elementAt(i);
            // A timer fires only once the elapsed time is strictly greater than its delay, so a 0
            // ms timer fires on the first frame at least 1 ms later.
            boolean autoRemove = System.currentTimeMillis() - delayTimer.startTime > delayTimer.delay;
            if (autoRemove) {
                String fxTag = delayTimer.tag;
                if (fxTag == "showEffect") {
                    showNextPhase();
                }
                this.pendingEffects.remove(delayTimer);
            }
            i--;
        }
    }

    /**
     * This relies on the VIP layout, because it dereferences vipButton and dividerV, which
     * initDefaults() creates only when showVip is true.
     */
    public final void doubleCoins() {
        this.vipButton.removeFromParent();
        this.vipButton = null;
        if (this.dividerV != null) {
            this.dividerV.setVisible(false);
        }
        this.dividerH.setVisible(true);
        this.dividerV.setVisible(false);
        // Moves the texts back to the plain-layout columns, the same x values that initDefaults()
        // uses without VIP.
        this.scoreLabel.setTranslateX(-133f);
        this.scoreLabel.setTranslateY(85f);
        this.scoreValue.setTranslateX(117f);
        this.scoreValue.setTranslateY(85f);
        this.coinLabel.setTranslateX(-133f);
        this.coinLabel.setTranslateY(138f);
        this.coinValue.setTranslateX(117f);
        this.coinValue.setTranslateY(138f);
        // For example, baseCoins 100 with multiplier 2 gives 200 before and 400 after (multiplier
        // 4), so 200 gold is added and the stats are saved.
        int oldCoins = this.baseCoins * this.multiplier;
        this.multiplier *= 2;
        int newCoins = this.baseCoins * this.multiplier;
        PlayerProfile.getInstance().addGold(newCoins - oldCoins);
        PlayerProfile.getInstance().saveStats(null);
        // The image file follows the new multiplier, for example "PopupWin/mult_4.png".
        StringBuilder multSb = new StringBuilder("PopupWin/mult_").append(this.multiplier).append(".png");
        this.multiplierImage.setBitmap(FloatUtil.loadBitmap(multSb.toString()));
        // x 127 is the plain-layout value column (117) plus the usual 10.
        this.multiplierImage.setTranslateX(127f);
        this.multiplierImage.setTranslateY(this.multiplierImage.getTranslateY());
        this.multiplierImage.setVisible(true);
        // Repeats phase 9's pop-in and panel shake for the new multiplier image.
        this.multiplierImage.setScale(5.0f);
        this.multiplierImage.accept(new WrapTween(new ScaleTween(0.3f, 1.0f), 1.0f));
        Tween[] steps = new Tween[]{new DelayTween(0.25f), new ShakeTween((byte) 0)};
        this.panel.accept(new SequenceTween(steps));
    }
}
