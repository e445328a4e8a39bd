/*
 * Builds the pause menu: a half-transparent black overlay, a centered container with the
 * background image, and quit, reset and continue buttons stacked in a column over it. On
 * construction the container scales in from 0.2 to 1.0 while each button waits 0.3 before
 * appearing. Every press goes to the one listener with ids 3801 to 3803. Touch and update calls
 * reach only the button group.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Color;
import app.core.TouchUpdatable;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import app.effect.ColorRect;
import app.effect.DelayTween;
import app.effect.ScaleTween;
import app.effect.ShowTween;
import app.effect.SequenceTween;
import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.Tween;

public final class PausePopup extends SceneNode
  implements TouchUpdatable
{
  private SceneNode container;
  private ColorRect overlay;
  private Sprite background;
  private ButtonGroup buttonGroup;
  private MenuButton quitButton;
  private MenuButton resetButton;
  private MenuButton continueButton;
  private ButtonListener listener;

  /**
   * The listener is stored first because initDefaults attaches it to all three buttons.
   */
  public PausePopup(ButtonListener listener)
  {
    this.listener = listener;
    initDefaults();
  }

  @Override
  public final void initDefaults()
  {
    super.initDefaults();

    this.overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
    this.overlay.setAlpha(0.5F);
    addChild(this.overlay);

    this.container = new SceneNode();
    this.container.initDefaults();
    addChild(this.container);

    // Integer division drops the half unit for odd design sizes, so a width of 801 gives a center
    // X of 400.
    this.container.setTranslateX(Defaults.designWidth / 2);
    this.container.setTranslateY(Defaults.designHeight / 2);

    this.container.setVisible(false);
    this.background = new Sprite("PopupPause/bg.png");
    this.background.setTranslateX(0.0F);
    this.background.setTranslateY(0.0F);
    this.container.addChild(this.background);

    this.buttonGroup = new ButtonGroup();
    this.quitButton = MenuButton.create("PopupPause/quit.png");
    this.quitButton.setEnabled(true);
    this.quitButton.setId(3801);
    this.quitButton.setListener(this.listener);
    // Buttons are children of the popup, not the container, so these absolute positions are not
    // affected by the container's scale tween; the column steps 81 units apart, with quit at
    // center +81, reset at center and continue at center -81.
    this.quitButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 + 81);
    this.buttonGroup.add(this.quitButton);
    addChild(this.quitButton);
    // All three buttons stay hidden until the DelayTween/ShowTween sequences below run.
    this.quitButton.setVisible(false);

    this.resetButton = MenuButton.create("PopupPause/reset.png");
    this.resetButton.setEnabled(true);
    this.resetButton.setId(3802);
    this.resetButton.setListener(this.listener);
    this.resetButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2);
    this.buttonGroup.add(this.resetButton);
    addChild(this.resetButton);
    this.resetButton.setVisible(false);

    this.continueButton = MenuButton.create("PopupPause/continue.png");
    this.continueButton.setEnabled(true);
    this.continueButton.setId(3803);
    this.continueButton.setListener(this.listener);
    this.continueButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 - 81);
    this.buttonGroup.add(this.continueButton);
    addChild(this.continueButton);
    this.continueButton.setVisible(false);

    // The container is shown again here, after being hidden while the buttons were built, and
    // restarts at scale 0.2 so the tween grows it to full size.
    this.container.setVisible(true);
    this.container.setScale(0.2F);
    this.container.accept(new ScaleTween(0.2F, 1.0F));

    // Each button gets its own Tween array and SequenceTween, so no tween instance is passed to
    // two nodes.
    Tween[] tracks1 = new Tween[2];
    tracks1[0] = new DelayTween(0.3F);
    tracks1[1] = new ShowTween();
    SequenceTween effects1 = new SequenceTween(tracks1); 

    Tween[] tracks2 = new Tween[2];
    tracks2[0] = new DelayTween(0.3F);
    tracks2[1] = new ShowTween();
    SequenceTween effects2 = new SequenceTween(tracks2);

    Tween[] tracks3 = new Tween[2];
    tracks3[0] = new DelayTween(0.3F);
    tracks3[1] = new ShowTween();
    SequenceTween effects3 = new SequenceTween(tracks3);

    this.quitButton.accept(effects1);
    this.resetButton.accept(effects2);
    this.continueButton.accept(effects3);
  }

  @Override
  public final void onTouch(TouchEvent event)
  {
    this.buttonGroup.onTouch(event);
  }

  @Override
  public final void update()
  {
    this.buttonGroup.update();
  }
}
