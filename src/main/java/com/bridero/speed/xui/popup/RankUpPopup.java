/*
 * Builds a rank-up animation from the player profile and config tables in initDefaults, then plays
 * it through two DelayTimers polled in update. effectTimer carries the stage sequence: each expiry
 * calls showNextStage, which does one stage's work and arms the next delay. Stage 4 also arms
 * particleTimer, which then rearms itself after every burst. The stage counter only increases, so
 * calls after stage 7 do nothing. update also ticks the rank animation, both rank labels, the
 * particles and the button group, and onTouch feeds the group so the OK press reaches the
 * listener.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.core.TouchUpdatable;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.FloatUtil;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import app.effect.AlphaTween;
import app.effect.BezierTween;
import app.effect.ColorRect;
import app.effect.DelayTween;
import app.effect.AnimatedSprite;
import app.effect.ScaleTween;
import app.effect.NumberLabel;
import app.effect.ParticleEmitter;
import app.effect.ShakeTween;
import app.effect.WrapTween;
import app.effect.ShowTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.DelayTimer;

/**
 * Rank-up popup whose animation runs in stages 1 to 7, one per effectTimer expiry. The OK button
 * reports id 3601 to the listener.
 */
public final class RankUpPopup extends SceneNode
  implements TouchUpdatable
{
  private PopupRankAnim nextRankLabel;
  private PopupRankAnim playerRankLabel;
  /**
   * Both ranks are parsed from GameConfig.slots, at the current progress index and at the one
   * before it.
   */
  private int currentRankValue;
  private int previousRankValue;
  private String nextName;
  /**
   * The player's score plus the offset taken from the row after the player's row in rankTable.
   */
  private int nextScore;
  private String playerName;
  private int playerScore;
  /**
   * Null from the moment it expires until the stage handler sets the next one. Stage 7 sets no new
   * timer, so it stays null from then on.
   */
  private DelayTimer effectTimer;
  /**
   * Null until stage 4 arms it. After that, each burst replaces it with a new 1000 ms timer.
   */
  private DelayTimer particleTimer;
  private ColorRect overlay;
  private SceneNode container;
  private AnimatedSprite rankAnim;
  private Sprite tipSprite;
  private ParticleEmitter particles;
  private ButtonGroup buttonGroup;

  /**
   * Starts at 1, so the call at the end of initDefaults runs stage 1.
   */
  int stage = 1;
  private MenuButton okButton;
  private ButtonListener listener;
  private SceneNode beatGroup;
  private Sprite beatStartSprite;
  private Sprite beatEndSprite;
  private NumberLabel beatCountLabel;

  public RankUpPopup(ButtonListener listener)
  {
    this.listener = listener;
    initDefaults();
  }

  /**
   * Only two timer names are used: "showEffect" advances the stage and "showParticle" fires a
   * particle burst.
   */
  private void onTimerFired(String name) {
    if (name == "showEffect") {
      showNextStage();
    } else if (name == "showParticle") {
      // Each burst lands at a random point within about ±150 x ±100 of the screen centre. The
      // timer then re-arms for 1000 ms, and nothing in this class clears it, so bursts repeat
      // every second while update runs.
      float randomX = Utils.randomInt(-150, 150);
      float randomY = Utils.randomInt(-100, 100);
      this.particles.setTranslateX(randomX + Defaults.designWidth / 2);
      this.particles.setTranslateY(randomY + Defaults.designHeight / 2);
      this.particles.start();
      this.particleTimer = new DelayTimer("showParticle", 1000L);
    }
  }

  // Runs the rank-up animation one stage per call; timers trigger the next stage.
  private void showNextStage() {
    // Stage delays: 1 pops the container in (300 ms), 2 animates the player's rank with a sound
    // (1200 ms), 3 moves both labels (300 ms), 4 shows the rank art and tip and starts particles
    // (1200 ms), 5 stamps the beat group (250 ms), 6 replays the animation (450 ms), and 7 reveals
    // OK.
    if (this.stage == 1)
    {
      // Every branch increments the stage before its work, so one call advances exactly one stage.
      this.stage += 1;
      this.container.setVisible(true);
      this.container.setScale(0.2F);
      // Stage 1 runs from initDefaults, so the pop-in starts as soon as the popup is constructed.
      this.container.accept(new ScaleTween(0.2F, 1.0F));

      this.effectTimer = new DelayTimer("showEffect", 300L);
    }
    else if (this.stage == 2)
    {
      this.stage += 1;
      this.playerRankLabel.playRankChange();
      // The sound is played once, together with the player's label animation.
      SoundManager.getInstance().playSoundOnce("game_global_rank_up");

      this.effectTimer = new DelayTimer("showEffect", 1200L);
    }
    else if (this.stage == 3)
    {
      this.stage += 1;
      // The control values are mirrored in sign, so the two labels travel in opposite directions.
      this.playerRankLabel.accept(new BezierTween(-100.0F, -30.0F, -200.0F, -60.0F, -100.0F, -180.0F));
      this.nextRankLabel.accept(new BezierTween(100.0F, 30.0F, 200.0F, 60.0F, 100.0F, 180.0F));
      this.effectTimer = new DelayTimer("showEffect", 300L);
    }
    else if (this.stage == 4)
    {
      this.stage += 1;
      this.rankAnim.setVisible(true);
      this.tipSprite.setVisible(true);
      // Starting from 0.1, the tip is tweened to 1.2 and then back to 1.0, giving a short
      // overshoot.
      this.tipSprite.setScale(0.1F);
      Tween[] steps = new Tween[2];
      steps[0] = new ScaleTween(0.3F, 1.2F);
      steps[1] = new ScaleTween(0.1F, 1.0F);
      SequenceTween effect = new SequenceTween(steps);
      this.tipSprite.accept(effect);
      // The container shakes once here and again at stage 6.
      this.container.accept(new ShakeTween((byte)0));

      // The first burst comes 300 ms into stage 4, before that stage's own 1200 ms timer expires.
      this.particleTimer = new DelayTimer("showParticle", 300L);
      this.effectTimer = new DelayTimer("showEffect", 1200L);
    }
    else if (this.stage == 5)
    {
      this.stage += 1;
      this.beatGroup.setVisible(true);
      // The beat group starts at scale 3 and fully transparent, then tweens down to 1.0 and fades
      // in.
      this.beatGroup.setScale(3.0F);
      this.beatGroup.setAlpha(0.0F);
      this.beatGroup.accept(new WrapTween(new ScaleTween(0.3F, 1.0F), 2.0F));
      this.beatGroup.accept(new WrapTween(new AlphaTween(0.3F, 1.0F), 1.0F));
      this.effectTimer = new DelayTimer("showEffect", 250L);
    }
    else if (this.stage == 6)
    {
      this.stage += 1;
      this.container.accept(new ShakeTween((byte)0));
      this.effectTimer = new DelayTimer("showEffect", 450L);
    }
    else if (this.stage == 7)
    { this.stage += 1;
      // This loop runs once, for the only button in the group, OK.
      for (int i = 0; i <= 0; i++)
      {
        // Each button is hidden again before the sequence, so the 0.3 delay always starts from a
        // hidden button.
        MenuButton button = this.buttonGroup.get(i);
        button.setVisible(false);
        Tween[] steps = new Tween[2];
        float delay = 0.3F;
        steps[0] = new DelayTween(delay);
        steps[1] = new ShowTween();
        SequenceTween effects = new SequenceTween(steps);
        button.accept(effects);
      }
    }
  }

  @Override
  public final void initDefaults()
  {
    super.initDefaults();

    this.overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
    this.overlay.setAlpha(0.85F);
    addChild(this.overlay);

    this.container = new SceneNode();
    this.container.initDefaults();
    addChild(this.container);
    this.container.setTranslateX(Defaults.designWidth / 2);
    this.container.setTranslateY(Defaults.designHeight / 2);
    this.container.setVisible(false);

    this.rankAnim = new AnimatedSprite("PopupRankAnim/rankBg", 3, 3, 2);
    this.container.addChild(this.rankAnim);
    this.rankAnim.setVisible(false);

    // levelProgress indexes slots, thresholdOffsets, rankTable and cumulativeOffsets, so it must
    // be in range for all four. At index 0, levelPrev clamps to 0 and the previous rank equals the
    // current one.
    int index = PlayerProfile.getInstance().levelProgress;
    int levelPrev = index - 1 < 0 ? 0 : index - 1;
    // slots holds numbers as strings. A non-numeric entry makes Integer.parseInt throw while the
    // popup is being built.
    this.previousRankValue = Integer.parseInt(GameConfig.slots[levelPrev]);
    this.currentRankValue = Integer.parseInt(GameConfig.slots[index]);

    // An empty player name falls back to the fixed label in the else branch.
    if (AchievementManager.getInstance().getPlayerName().length() > 0)
      this.playerName = AchievementManager.getInstance().getPlayerName();
    else {
      this.playerName = "我自己";
    }
    // The player's score comes straight from thresholdOffsets at the same index that selects the
    // rank.
    this.playerScore = GameConfig.thresholdOffsets[index];

    // Column 3 holds "true" on the player's row, and the row after it supplies the next entry's
    // name (column 1) and score offset (column 2). The flagged row must not be the last one. If no
    // row is flagged, nextName stays null and nextScore 0. If several are flagged, the last one
    // wins.
    for (int i = 0; i < GameConfig.rankTable[index].length; i++) {
      boolean isCurrent = Boolean.parseBoolean(GameConfig.rankTable[index][i][3]);
      if (isCurrent) {
        this.nextName = GameConfig.rankTable[index][(i + 1)][1];
        // For example, a playerScore of 500 and an offset of "120" give 620.
        this.nextScore = (this.playerScore + Integer.parseInt(GameConfig.rankTable[index][(i + 1)][2]));
      }
    }

    // Shows the rank one above the current rank, so a current rank of 12 gives 13.
    this.nextRankLabel = new PopupRankAnim(false, this.currentRankValue + 1, 0, this.nextName, this.nextScore);
    this.nextRankLabel.setTranslateX(-50.0F);
    // The two labels start mirrored about the container center, at (-50, -90) and (50, 90), and
    // stage 3 moves them from there.
    this.nextRankLabel.setTranslateY(-90.0F);
    container.addChild(this.nextRankLabel);

    this.playerRankLabel = new PopupRankAnim(true, this.previousRankValue, this.currentRankValue, this.playerName, this.playerScore);
    this.playerRankLabel.setTranslateX(50.0F);
    this.playerRankLabel.setTranslateY(90.0F);
    this.container.addChild(this.playerRankLabel);

    this.tipSprite = new Sprite("PopupRankAnim/rankTip.png");
    this.container.addChild(this.tipSprite);
    this.tipSprite.setVisible(false);

    this.beatGroup = new SceneNode();
    this.beatGroup.initDefaults();
    this.container.addChild(this.beatGroup);
    this.beatGroup.setTranslateX(180.0F);
    this.beatGroup.setTranslateY(-100.0F);
    this.beatGroup.setRotation(20.0F);
    this.beatGroup.setVisible(false);

    this.beatStartSprite = new Sprite("PopupRankAnim/beat_start.png");
    this.beatGroup.addChild(this.beatStartSprite);
    // rowWidth sums the three getOffsetX values so the row can be centred on the group. For example,
    // offsets 40, 60 and 30 give rowWidth = 130, placing start at -65, the count at -25 and end at 35.
    int widthAfterStart = 0 + this.beatStartSprite.getOffsetX();

    // The count comes from cumulativeOffsets at the progress index and is parsed from a string,
    // like the ranks.
    this.beatCountLabel = new NumberLabel(Integer.parseInt(GameConfig.cumulativeOffsets[index]), FloatUtil.loadBitmap("PopupRankAnim/beat_count.png"));
    this.beatCountLabel.setAlign((byte)1);
    this.beatGroup.addChild(this.beatCountLabel);
    int widthAfterCount = widthAfterStart + this.beatCountLabel.getOffsetX();

    this.beatEndSprite = new Sprite("PopupRankAnim/beat_end.png");
    this.beatGroup.addChild(this.beatEndSprite);
    int rowWidth = widthAfterCount + this.beatEndSprite.getOffsetX();

    this.beatStartSprite.setPivot(0.0F, 0.5F);
    // Integer division truncates toward zero, so an odd rowWidth of 131 places the start sprite at
    // -65.
    this.beatStartSprite.setTranslateX(-rowWidth / 2);
    this.beatStartSprite.setTranslateY(0.0F);
    // Each piece begins where the previous one ends, at its translate plus its getOffsetX width.
    this.beatCountLabel.setTranslateX(this.beatStartSprite.getTranslateX() + this.beatStartSprite.getOffsetX());
    this.beatCountLabel.setTranslateY(-10.0F);
    this.beatEndSprite.setPivot(0.0F, 0.5F);
    this.beatEndSprite.setTranslateX(this.beatCountLabel.getTranslateX() + this.beatCountLabel.getOffsetX());
    this.beatEndSprite.setTranslateY(6.0F);

    this.buttonGroup = new ButtonGroup();

    this.okButton = MenuButton.create("PopupMessageBox/btnOk.png");
    this.okButton.setEnabled(true);
    // Placed in screen coordinates, 195 below the center, because the button is a child of the
    // popup and not of the container.
    this.okButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 + 195);
    this.okButton.setId(3601);
    this.okButton.setListener(this.listener);
    this.okButton.setVisible(false);
    this.buttonGroup.add(this.okButton);
    addChild(this.okButton);
    this.particles = new ParticleEmitter("Particle/wuxing.png", (byte)0);
    this.particles.initSpread();
    this.particles.initEmission();
    this.particles.initMotion();
    this.particles.initAlpha();
    this.particles.setTranslateX(Defaults.designWidth / 2);
    this.particles.setTranslateY(Defaults.designHeight / 2);
    addChild(this.particles);
    // The emitter is stopped so it stays idle until stage 4's particle timer starts it.
    this.particles.stop();
    // This runs last, since stage 1 uses the container built above.
    showNextStage();
  }

  @Override
  public final void onTouch(TouchEvent event)
  {
    this.buttonGroup.onTouch(event);
  }

  @Override
  public final void update() {
    // The rank animation ticks every frame, even while it is hidden before stage 4.
    this.rankAnim.tick();
    this.buttonGroup.update();

    if (this.playerRankLabel != null) {
      this.playerRankLabel.update();
    }
    if (this.nextRankLabel != null) {
      this.nextRankLabel.update();
    }
    if (this.particles != null) {
      this.particles.update();
    }
    // The timer is cleared before onTimerFired because the handler may assign a new timer to the
    // same field, and clearing afterwards would wipe that new timer out.
    if ((this.effectTimer != null) && (System.currentTimeMillis() - this.effectTimer.startTime > this.effectTimer.delay)) {
    	String name = this.effectTimer.tag;
      this.effectTimer = null;
      this.onTimerFired(name);
    }
    // Both timers are checked in the same update, so a stage change and a particle burst can fire
    // on one frame.
    if ((this.particleTimer != null) && (System.currentTimeMillis() - this.particleTimer.startTime > this.particleTimer.delay)) {
    	String name = this.particleTimer.tag;
      this.particleTimer = null;
      this.onTimerFired(name);
    }
  }
}
