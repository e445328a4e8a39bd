/*
 * Builds one row of a ranking list and animates a change of rank on it. initDefaults() lays out a
 * background, an arrow, the rank number, the name and the score, and picks player or other-row
 * images and colours from isPlayer. playRankChange() runs one step per call. Step 1 fades the
 * current rank out and arms a 600 ms timer. update(), polled from outside, runs step 2 when that
 * timer expires, and step 2 pops in the previous rank number.
 */
package com.bridero.speed.xui.popup;

import app.effect.ScaleTween;
import app.effect.NumberLabel;
import app.effect.AlphaTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.effect.Tween;
import app.effect.WrapTween;
import app.ui.FloatUtil;
import com.bridero.speed.xui.core.DelayTimer;

final class PopupRankAnim extends SceneNode {
    private boolean isPlayer;
    private int rank;
    private int previousRank;
    private String playerName;
    private int score;
    private Sprite bgImage;
    private Sprite arrowImage;
    private NumberLabel rankNumber;
    private NumberLabel previousRankNumber;
    private TextLabel nameLabel;
    private TextLabel scoreLabel;
    /**
     * Timer armed by step 1. It is null when nothing is scheduled, and update() clears it once it
     * expires.
     */
    private DelayTimer changeTimer;
    /**
     * Next step for playRankChange(): 1 fades out, 2 shows the previous rank, and 3 or more does
     * nothing, so extra calls are ignored.
     */
    int step = 1;

    public PopupRankAnim(boolean isPlayer, int rank, int previousRank, String playerName, int score) {
        this.isPlayer = isPlayer;
        this.rank = rank;
        this.previousRank = previousRank;
        this.playerName = playerName;
        this.score = score;
        // Runs after every field is set, because the layout reads isPlayer, rank, previousRank,
        // playerName and score.
        initDefaults();
    }

    @Override
    public final void initDefaults() {
        super.initDefaults();
        // Each asset path is the folder prefix plus a player or other variant of the file name.
        StringBuilder sbBg = new StringBuilder("PopupRankAnim/");
        String bgFile = this.isPlayer ? "bg_player.png" : "bg_other.png";
        this.bgImage = new Sprite(sbBg.append(bgFile).toString());
        addChild(this.bgImage);
        StringBuilder sbArrow = new StringBuilder("PopupRankAnim/");
        String arrowFile = this.isPlayer ? "arrow_player.png" : "arrow_other.png";
        this.arrowImage = new Sprite(sbArrow.append(arrowFile).toString());
        // The arrow sits 200 to the left for the player row and 200 to the right otherwise.
        this.arrowImage.setTranslateX(this.isPlayer ? -200 : 200);
        this.arrowImage.setTranslateY(0f);
        addChild(this.arrowImage);
        StringBuilder sbNumTex = new StringBuilder("PopupRankAnim/");
        String numTexFile = this.isPlayer ? "number_player.png" : "number_other.png";
        this.rankNumber = new NumberLabel(this.rank, FloatUtil.loadBitmap(sbNumTex.append(numTexFile).toString()));
        this.rankNumber.setAlign((byte) 1);
        this.rankNumber.setTranslateX(this.isPlayer ? -120 : -180);
        this.rankNumber.setTranslateY(-24f);
        addChild(this.rankNumber);
        // Only player rows get previousRankNumber, which step 2 of playRankChange() uses.
        if (this.isPlayer) {
            this.previousRankNumber = new NumberLabel(this.previousRank, FloatUtil.loadBitmap("PopupRankAnim/number_player.png"));
            this.previousRankNumber.setAlign((byte) 2);
            // Uses rankNumber's x plus half of this label's getOffsetX(), and the same y, so the
            // previous rank appears over the current one.
            this.previousRankNumber.setTranslateX(this.rankNumber.getTranslateX() + this.previousRankNumber
                    .getOffsetX() / 2);
            this.previousRankNumber.setTranslateY(this.rankNumber.getTranslateY());
            addChild(this.previousRankNumber);
            // Kept hidden until step 2 of playRankChange() shows it.
            this.previousRankNumber.setVisible(false);
        }
        this.nameLabel = new TextLabel(this.playerName, 24, 6);
        // The name column starts 140 right of the rank number: x 20 for the player row (-120 +
        // 140) and -40 for others (-180 + 140).
        this.nameLabel.setTranslateX(this.rankNumber.getTranslateX() + 140f);
        this.nameLabel.setTranslateY(-20f);
        this.nameLabel.setColor(this.isPlayer ? -5554665 : -13750738);
        addChild(this.nameLabel);
        // The score text is a fixed prefix followed by the score digits, so score 350 gives the
        // prefix then "350".
        StringBuilder sbScore = new StringBuilder("\u79ef\u5206\uff1a");
        String scoreStr = sbScore.append(this.score).toString();
        this.scoreLabel = new TextLabel(scoreStr, 24, 6);
        this.scoreLabel.setTranslateX(this.nameLabel.getTranslateX());
        this.scoreLabel.setTranslateY(15f);
        this.scoreLabel.setColor(this.isPlayer ? -5554665 : -13750738);
        addChild(this.scoreLabel);
    }

    public final void playRankChange() {
        if (this.step == 1) {
            this.step++;
            // Fades the rank out over 0.5 s, which is shorter than the 600 ms timer, so the
            // previous rank only appears once the fade has finished.
            this.rankNumber.accept(new AlphaTween(0.5f, 0.0f));
            // This tag must match the literal that update() compares against, or step 2 never
            // runs.
            this.changeTimer = new DelayTimer("showRankChange", 600);
        } else if (this.step == 2) {
            this.step++;
            this.previousRankNumber.setVisible(true);
            // Starts at scale 3 and alpha 0. The tweens target 0.8, 1.1 and then 1.0, with a 0.3 s
            // AlphaTween to 1.0 applied as well.
            this.previousRankNumber.setScale(3.0f);
            this.previousRankNumber.setAlpha(0.0f);
            Tween[] steps = new Tween[]{new WrapTween(new ScaleTween(0.3f, 0.8f), 2.0f),
                    new ScaleTween(0.1f, 1.1f), new ScaleTween(0.1f, 1.0f)};
            this.previousRankNumber.accept(new SequenceTween(steps));
            this.previousRankNumber.accept(new WrapTween(new AlphaTween(0.3f, 1.0f), 1.0f));
        }
    }

    /**
     * Polled from outside. The timer is cleared before playRankChange() runs, so each timer
     * triggers one step.
     */
    public final void update() {
        if (this.changeTimer != null) {
            // Fires only once the elapsed milliseconds are strictly greater than the delay.
            boolean autoDetach = System.currentTimeMillis() - this.changeTimer.startTime > this.changeTimer.delay;
            if (autoDetach) {
                String tag = this.changeTimer.tag;
                this.changeTimer = null;
                if (tag == "showRankChange") {
                    playRankChange();
                }
            }
        }
    }
}
