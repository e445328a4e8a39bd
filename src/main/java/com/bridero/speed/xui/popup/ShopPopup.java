/*
 * Builds a shop popup over a half-transparent black mask, with a layout chosen by the type
 * argument. Type 1 shows four gold buttons with value labels and three present badges. When the
 * player's first-purchase check returns false, type 1 also shows a pulsing gift and value labels
 * paired with a gold_double sprite. Type 2 shows three item buttons, and any other type shows only
 * the background, an item title and the close button. All buttons share one ButtonGroup fed by
 * onTouch and update, and report to the constructor's listener. showPlainGoldValues later hides
 * the paired labels and the gift and adds plain value sprites in their place.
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
import com.bridero.speed.car.PlayerProfile;

public final class ShopPopup extends SceneNode
  implements TouchUpdatable
{
  private SceneNode container;
  private ColorRect overlay;
  private MenuButton[] goldButtons;
  private Sprite[] goldValueSprites;
  private Sprite[] goldDoubleSprites;
  private Sprite giftSprite;
  private ButtonGroup buttonGroup;
  private MenuButton closeButton;
  private ButtonListener listener;
  private int shopType;
  /**
   * Sets the screen position of the first gold value label; label i sits valueSpacing further
   * right. For example, i = 2 gives x = 194 + 272 = 466 at y = 294.
   */
  private int valueStartX = 194;
  private int valueY = 294; private int valueSpacing = 136;

  public ShopPopup(ButtonListener listener, int type)
  {
    this.listener = listener;
    this.shopType = type;
    // listener and shopType must be set first, because initDefaults reads both.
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

    int centerX = Defaults.designWidth / 2;
    int centerY = Defaults.designHeight / 2;
    this.container.setTranslateX(centerX);
    this.container.setTranslateY(centerY);

    Sprite bg = new Sprite("PopupShop/bg.png");
    bg.setTranslateX(0.0F);
    bg.setTranslateY(0.0F);
    this.container.addChild(bg);

    Sprite title = new Sprite(this.shopType == 1 ? "PopupShop/title_gold.png" : "PopupShop/title_item.png");

    title.setTranslateX(0.0F);
    title.setTranslateY(-162.0F);
    this.container.addChild(title);

    this.buttonGroup = new ButtonGroup();
    this.closeButton = MenuButton.create("PopupShop/btn_close.png");
    this.closeButton.setEnabled(true);
    this.closeButton.setId(2601);
    this.closeButton.setListener(this.listener);
    this.buttonGroup.add(this.closeButton);
    addChild(this.closeButton);

    // Uses screen coordinates, 150 below the centre, because the button is added to the popup and
    // not to the centred container.
    this.closeButton.setPosition(Defaults.designWidth / 2, Defaults.designHeight / 2 + 150);

    if (this.shopType == 1)
    {
      // These arrays are created only for type 1; for other types they stay null.
      this.goldButtons = new MenuButton[4];
      this.goldValueSprites = new Sprite[4];
      this.goldDoubleSprites = new Sprite[4];

      for (int i = 0; i < 4; i++)
      {
        MenuButton button = MenuButton.create("PopupShop/gold_" + (i + 1) + ".png");
        button.setEnabled(true);
        button.setListener(this.listener);
        // Gold ids run from 2602 to 2605, item ids from 2606 to 2608, and close is 2601, so no two
        // buttons share an id.
        button.setId(i + 2602);
        // The offset (2i - 3) * 68 spaces the four buttons 136 apart around the centre: -204, -68,
        // 68 and 204.
        button.setPosition(Defaults.designWidth / 2 + (i * 2 - 3) * 68, Defaults.designHeight / 2 - 12);
        addChild(button);
        this.buttonGroup.add(button);
        this.goldButtons[i] = button;

        // For each i only one array gets an entry. A true result fills goldValueSprites with a
        // plain label; otherwise goldDoubleSprites gets a parent holding a 0.7-scaled value image
        // and the double sprite.
        if (PlayerProfile.getInstance().isFirstPurchaseGold()) {
          Sprite valueSprite = new Sprite("PopupShop/gold_value_" + (i + 1) + ".png");
          valueSprite.setTranslateX(this.valueStartX + this.valueSpacing * i);
          valueSprite.setTranslateY(this.valueY);
          addChild(valueSprite);
          this.goldValueSprites[i] = valueSprite;
        } else {
          Sprite valueSprite = new Sprite();
          valueSprite.setTranslateX(this.valueStartX + this.valueSpacing * i);
          valueSprite.setTranslateY(this.valueY);

          Sprite numberSprite = new Sprite("PopupShop/gold_value_" + (i + 1) + ".png");
          valueSprite.addChild(numberSprite);
          numberSprite.setScale(0.7F);
          numberSprite.setTranslateX(-21.0F);
          numberSprite.setTranslateY(3.0F);

          Sprite doubleSprite = new Sprite("PopupShop/gold_double.png");
          valueSprite.addChild(doubleSprite);
          doubleSprite.setTranslateX(33.0F);
          doubleSprite.setTranslateY(1.0F);

          addChild(valueSprite);
          this.goldDoubleSprites[i] = valueSprite;
        }

      }

      for (int i = 0; i < 3; i++) {
        Sprite presentSprite = new Sprite("PopupShop/present_" + (i + 1) + ".png");

        // Only the first three gold buttons get a present badge, 34 to the right of and 75 above
        // each button.
        presentSprite.setTranslateX(this.goldButtons[i].getTranslateX() + 34.0F);
        presentSprite.setTranslateY(this.goldButtons[i].getTranslateY() - 75.0F);

        addChild(presentSprite);
      }

      if (PlayerProfile.getInstance().isFirstPurchaseGold() == false) {
        this.giftSprite = new Sprite("PopupShop/gift.png");
        this.giftSprite.setTranslateX(656.0F);
        this.giftSprite.setTranslateY(102.0F);

        addChild(this.giftSprite);
        // Pulses the gift endlessly through a two-step scale sequence.
        this.giftSprite.accept(new RepeatForever(new SequenceTween(new ScaleTween(0.5F, 1.2F), new ScaleTween(0.5F, 1.0F))));
      }
    }
    else if (this.shopType == 2) {
      for (int i = 0; i < 3; i++) {
        MenuButton button = MenuButton.create("PopupShop/item_" + (i + 1) + ".png");
        button.setEnabled(true);
        button.setListener(this.listener);
        button.setId(i + 2606);
        // Item buttons sit 170 apart around the centre: -170, 0 and 170.
        button.setPosition(Defaults.designWidth / 2 + (i - 1) * 170, Defaults.designHeight / 2 - 12);
        addChild(button);
        this.buttonGroup.add(button);
      }
    }
  }

  @Override
  public final void onTouch(TouchEvent event) {
    this.buttonGroup.onTouch(event);
  }

  @Override
  public final void update() {
    this.buttonGroup.update();
  }

  // Hides the gift and the doubled gold labels and shows the plain gold values instead.
  public final void showPlainGoldValues() {
    this.giftSprite.setVisible(false);

    // Reads giftSprite and every goldDoubleSprites entry, which are all set only when the popup
    // was built as type 1 with the first-purchase check false. Each new plain sprite goes at the
    // same spot as the hidden label and is stored in goldValueSprites.
    for (int i = 0; i < this.goldDoubleSprites.length; i++)
    {
      this.goldDoubleSprites[i].setVisible(false);

      Sprite valueSprite = new Sprite("PopupShop/gold_value_" + (i + 1) + ".png");
      valueSprite.setTranslateX(this.valueStartX + this.valueSpacing * i);
      valueSprite.setTranslateY(this.valueY);
      addChild(valueSprite);
      this.goldValueSprites[i] = valueSprite;
    }
  }
}
