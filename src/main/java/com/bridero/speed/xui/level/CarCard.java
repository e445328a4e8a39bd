/*
 * Shows one car card image and switches to a highlighted image while selected. The constructor
 * stores the card index in the static carIndex before initDefaults, which builds both image paths
 * from it. draw picks the bitmap from the selected flag on every frame.
 */
package com.bridero.speed.xui.level;

import app.ui.FloatUtil;
import app.effect.Sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 赛车卡片
 *
 */
public final class CarCard extends Sprite
{
    // bitmap
    public static int carIndex = 0;
    Bitmap normalBitmap; // 默认 
    Bitmap clickedBitmap = null; // 点击后背景

    // 子节点
    Sprite carSprite; // 赛车

    boolean selected = false; // 是否被选中
    
    
    /**
     * 构造函数
     */
    public CarCard(int index) {
        super();
        carIndex = index;
        // 创建子节点
        initDefaults();
    }
    
    /**
     * 成员变量初始化
     */
    @Override
    public final void initDefaults() {
        super.initDefaults();

        // Both bitmaps are loaded per card from paths ending in carIndex.
        this.clickedBitmap = FloatUtil.loadBitmap("car/clicked" + carIndex + ".png");
        this.normalBitmap = FloatUtil.loadBitmap("car/carcard" + carIndex + ".png");

        carSprite = new Sprite(normalBitmap);
        carSprite.setTranslateX(0);
        carSprite.setTranslateY(0);
        this.addChild(carSprite);   
    }
    
    @Override
    public final void draw(Canvas canvas, Paint paint) {
        // The swap happens at draw time, so setSelected shows on the next frame.
        if (selected == true) {
            carSprite.setBitmap(this.clickedBitmap);
        } else {
            carSprite.setBitmap(this.normalBitmap);
        }
        super.draw(canvas, paint);
    }
    
    public final void setSelected(boolean select) {
        selected = select;
    }
    
    // 偏移值
    @Override
    public final int getOffsetX()
    {
        // Size is always reported from the normal bitmap, whichever bitmap is showing.
        return this.normalBitmap.getWidth();
    }
    
    @Override
    public final int getOffsetY()
    {
        return this.normalBitmap.getHeight();
    }

    @Override
    public final void tick() {
        super.tick();
    }
}
