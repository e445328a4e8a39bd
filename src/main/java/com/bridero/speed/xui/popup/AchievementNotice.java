package com.bridero.speed.xui.popup;

import app.effect.AlphaTween;
import app.effect.ScaleTween;
import app.effect.SequenceTween;
import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.Tween;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.xui.core.DelayTimer;

/**
 * The notice runs in two steps. The first advance call shows the sprite. When
 * update is polled after 2000 ms, it makes the second call, which fades the sprite out.
 */
public final class AchievementNotice extends SceneNode
{
  private Sprite newAchieveSprite;
  private DelayTimer effectTimer;

  int state = 1;

  public AchievementNotice()
  {
    initDefaults();
  }

  @Override
  public final void initDefaults()
  {
    super.initDefaults();
    this.newAchieveSprite = new Sprite("achieve/newAchieve.png");
    addChild(this.newAchieveSprite);
    this.newAchieveSprite.setVisible(false);
  }

  // Each call advances the notice one step: first show it, then fade it out.
  public final void advance()
  {
    // State 1 shows the notice and state 2 fades it. From state 3 on, further calls do nothing.
    if (this.state == 1)
    {
      this.state += 1;
      SoundManager.getInstance().stopSound("achievement_new");
      SoundManager.getInstance().playSoundOnce("achievement_new");
      this.newAchieveSprite.setVisible(true);
      // Alpha 0 and scale 0.1 are the starting points for the tweens below.
      this.newAchieveSprite.setAlpha(0.0F);
      this.newAchieveSprite.setScale(0.1F);
      this.newAchieveSprite.accept(new AlphaTween(0.3F, 1.0F));
      Tween[] steps = new Tween[2];
      steps[0] = new ScaleTween(0.3F, 1.2F);
      steps[1] = new ScaleTween(0.1F, 1.0F);
      SequenceTween effect = new SequenceTween(steps);
      this.newAchieveSprite.accept(effect);

      // Once this timer expires, update calls back in and moves the notice on to state 2.
      this.effectTimer = new DelayTimer("showEffect", 2000L);
    }
    else if (this.state == 2)
    {
      this.state += 1;
      this.newAchieveSprite.accept(new AlphaTween(0.5F, 0.0F));
    }
  }

  public final void update()
  {
    if ((this.effectTimer != null) && (System.currentTimeMillis() - this.effectTimer.startTime > this.effectTimer.delay)) {
    	String name = this.effectTimer.tag;
      // The timer is cleared before the call, so it fires only once.
      this.effectTimer = null;
      if (name == "showEffect") {
        advance();
      }
    }
  }
}
