/*
 * Builds a modal offer popup for one parcel of cars. It has a half-transparent black overlay, a
 * centered container with the background, a title and content image picked by the parcel number,
 * and a pulsing gift icon, plus buy and cancel buttons. initDefaults assembles every node, then
 * calls playEntrance to scale the container in and reveal the buttons after a delay. Both buttons
 * report presses to the same listener with ids 3501 and 3502. Touch and update calls are forwarded
 * only to the button group.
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
import app.effect.RepeatForever;
import app.effect.ScaleTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;
import app.effect.DelayTween;
import app.effect.ShowTween;

public final class ParcelCarsPopup extends SceneNode
  implements TouchUpdatable
{
  private SceneNode container;
  private ColorRect overlay;
  private Sprite background;
  private Sprite titleSprite;
  private Sprite contentSprite;
  private Sprite giftSprite;
  private ButtonGroup buttonGroup;
  private MenuButton buyButton;
  private MenuButton cancelButton;
  private ButtonListener listener;
  private int parcelIndex;

  /**
   * Both fields are stored before initDefaults runs because it reads parcelIndex to build image
   * paths and hands listener to each button; otherwise the buttons would get a null listener and
   * the paths would use 0.
   */
  public ParcelCarsPopup(ButtonListener listener, int parcelNo)
  {
    this.listener = listener;
    this.parcelIndex = parcelNo;
    initDefaults();
  }

  /**
   * The container starts at scale 0.2 with a tween from 0.2 to 1.0. Each button is hidden and
   * given a 0.3 DelayTween followed by a ShowTween.
   */
  private void playEntrance() {
    container.setVisible(true);
    container.setScale(0.2F);
    container.accept(new ScaleTween(0.2F, 1.0F));

    // Indexes 0 and 1 are the buy and cancel buttons in the order initDefaults added them, so this
    // must run only after both are in the group.
    for (int i = 0; i < 2; i++)
    {
      MenuButton button = buttonGroup.get(i);
      button.setVisible(false);
      Tween[] steps = new Tween[2];
      float delay = 0.3F;
      steps[0] = new DelayTween(delay);
      steps[1] = new ShowTween();
      SequenceTween effects = new SequenceTween(steps);
      button.accept(effects);
    }
  }

  @Override
  public final void initDefaults()
  {
    super.initDefaults();

    // The fill covers the whole screen behind the popup at alpha 0.5.
    this.overlay = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.BLACK);
    this.overlay.setAlpha(0.5F);
    addChild(this.overlay);

    this.container = new SceneNode();
    this.container.initDefaults();
    addChild(this.container);

    // Children of the container are placed relative to this point, so the background at (0, 0)
    // sits at screen center and the title's Y of -162 is measured from there.
    int centerX = Defaults.designWidth / 2;
    int centerY = Defaults.designHeight / 2;
    this.container.setTranslateX(centerX);
    this.container.setTranslateY(centerY);

    this.container.setVisible(false);
    this.background = new Sprite("PopupShop/bg.png");
    this.background.setTranslateX(0.0F);
    this.background.setTranslateY(0.0F);
    this.container.addChild(this.background);

    // A parcel number of 2 loads "PopupParcelCars/title_2.png" here and "content_2.jpg" below, so
    // title and content always come from the same number.
    this.titleSprite = new Sprite("PopupParcelCars/title_" + this.parcelIndex + ".png");
    this.titleSprite.setTranslateX(0.0F);
    this.titleSprite.setTranslateY(-162.0F);
    this.container.addChild(this.titleSprite);

    this.contentSprite = new Sprite("PopupParcelCars/content_" + this.parcelIndex + ".jpg");
    this.contentSprite.setTranslateX(this.background.getTranslateX());
    this.contentSprite.setTranslateY(this.background.getTranslateY() - 14.0F);
    this.container.addChild(this.contentSprite);

    this.giftSprite = new Sprite("common/popup_gift.png");

    this.giftSprite.setTranslateX(-260.0F);
    this.giftSprite.setTranslateY(-140.0F);
    this.container.addChild(this.giftSprite);
    
    ScaleTween scaleTween1 = new ScaleTween(0.5F, 1.2F);
    ScaleTween scaleTween2 = new ScaleTween(0.5F, 1.0F);
    SequenceTween sequenceTween = new SequenceTween(scaleTween1, scaleTween2);
    // The gift tween runs two 0.5 steps, up to 1.2 and then back to 1.0, wrapped in a RepeatForever.
    this.giftSprite.accept(new RepeatForever(sequenceTween));
    
    this.buttonGroup = new ButtonGroup();
    // The buttons are children of the popup, not the container, so they use absolute design
    // coordinates and are not scaled by the entrance tween; with a design width of 800 the buy
    // button lands at X 520 and cancel at X 280.
    this.buyButton = MenuButton.create("PopupMessageBox/btnBuy.png");
    this.buyButton.setEnabled(true);
    this.buyButton.setTranslateX(Defaults.designWidth * 0.5F + 120.0F);
    this.buyButton.setTranslateY(Defaults.designHeight * 0.5F + 150.0F);
    this.buyButton.setId(3501);
    this.buyButton.setListener(this.listener);
    this.buttonGroup.add(this.buyButton);
    addChild(this.buyButton);

    this.cancelButton = MenuButton.create("PopupMessageBox/btnCancelGray.png");
    this.cancelButton.setEnabled(true);
    this.cancelButton.setTranslateX(Defaults.designWidth * 0.5F - 120.0F);
    this.cancelButton.setTranslateY(Defaults.designHeight * 0.5F + 150.0F);
    this.cancelButton.setId(3502);
    this.cancelButton.setListener(this.listener);
    this.buttonGroup.add(this.cancelButton);
    addChild(this.cancelButton);

    playEntrance();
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
