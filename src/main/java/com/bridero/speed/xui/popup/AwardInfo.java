/*
 * Builds one award entry: an item icon and, for most item types, a count line under it. The count
 * line is an "x" sprite, a bitmap-font number and, for round type 1 amounts, a suffix sprite. The
 * line is centred below the icon. Everything is laid out once in the constructor from the item
 * type and count.
 */
package com.bridero.speed.xui.popup;

import android.graphics.Bitmap;

import app.effect.NumberLabel;
import app.effect.SceneNode;
import app.effect.Sprite;
import app.ui.FloatUtil;

final class AwardInfo extends SceneNode {
    private Sprite icon;
    private SceneNode container;
    private Sprite countSprite;
    private NumberLabel numberText;
    private Sprite wanSprite;

    public AwardInfo(int itemType, int count) {
        super.initDefaults();

        // Type 0 is treated as type 1, for both the icon and the count rules.
        int actualType = itemType == 0 ? 1 : itemType;
        this.icon = new Sprite("PopupAwardInfo/item_" + actualType + ".png");
        this.addChild(this.icon);

        // Item types 6 to 12 show only their icon, without a count
        if (actualType >= 6 && actualType <= 12) {
            // Returning here leaves container, countSprite, numberText and wanSprite null for
            // these types.
            return;
        }

        this.container = new SceneNode();
        this.container.initDefaults();
        this.addChild(this.container);

        // Type 1 amounts that are whole multiples of 10000 are shown in units of ten thousand
        boolean isWan = false;
        // For example, 50000 becomes 5 with the suffix sprite, while 15000 stays 15000. A count of
        // 0 also passes the check and shows 0 with the suffix.
        if (actualType == 1 && count % 10000 == 0) {
            isWan = true;
            count /= 10000;
        }

        this.countSprite = new Sprite("PopupAwardInfo/txt_x.png");
        this.countSprite.setPivot(0.0f, 1.0f);
        this.countSprite.setTranslateX(0.0f);
        this.countSprite.setTranslateY(20.0f);
        this.container.addChild(this.countSprite);
        // contentWidth sums the offsets of the pieces placed left to right, so the container can
        // be shifted left by half of it to centre the line.
        float contentWidth = 0.0f + (float) this.countSprite.getOffsetX();

        Bitmap numberBitmap = FloatUtil.loadBitmap("PopupAwardInfo/txt_number.png");
        this.numberText = new NumberLabel(count, numberBitmap);
        this.numberText.setAlign((byte) 1);
        // The number starts where the "x" sprite ends; the suffix in turn starts where the number
        // ends.
        this.numberText.setTranslateX(this.countSprite.getTranslateX() + (float) this.countSprite.getOffsetX());
        this.numberText.setTranslateY(2.0f);
        this.container.addChild(this.numberText);
        contentWidth += (float) this.numberText.getOffsetX();

        if (isWan) {
            this.wanSprite = new Sprite("PopupAwardInfo/txt_wan.png");
            this.wanSprite.setPivot(0.0f, 1.0f);
            this.wanSprite.setTranslateX(this.numberText.getTranslateX() + (float) this.numberText.getOffsetX());
            this.wanSprite.setTranslateY(this.countSprite.getTranslateY() + 3.0f);
            this.container.addChild(this.wanSprite);
            contentWidth += (float) this.wanSprite.getOffsetX();
        }

        this.container.setTranslateX(-contentWidth / 2.0f);
        this.container.setTranslateY(55.0f);
    }
}
