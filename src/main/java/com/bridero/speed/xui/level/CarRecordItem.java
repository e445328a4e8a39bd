/*
 * Shows one statistic row: a title, a divider and a value with its unit, for one of eight record
 * indices. initLabels must run before any item is built, since initDefaults reads the static
 * titles and units. The constructor puts the index in the static index before initDefaults.
 * initDefaults then loads the CarInfo for that index and writes its value followed by the matching
 * unit.
 */
package com.bridero.speed.xui.level;

import app.effect.Sprite;
import app.effect.TextLabel;
import com.bridero.speed.car.CarInfo;
import com.bridero.speed.data.AchievementManager;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 赛车记录项
 * 
 *
 */
public final class CarRecordItem extends Sprite
{
    // Label
    private TextLabel nameLabel;
    private TextLabel valueLabel;

    // 子首节点
    private Sprite divider;

    private CarInfo carInfo;
    
    /**
     * Static, so it holds the index of the most recently constructed item; valid values are 0 to
     * 7, the size of titles and units.
     */
    public static int index = 0;

    private static String[] titles = new String[8];
    private static String[] units = new String[8];
    /**
     * 设置文本
     */
    public static void initLabels(){
        // name
        titles[0] = "游戏时间"; // 0
        titles[1] = "完成比赛"; // 1
        titles[2] = "比赛胜率"; // 2
        titles[3] = "打破纪录"; // 3
        titles[4] = "获得金币"; // 4
        titles[5] = "获得赛车"; // 5
        titles[6] = "改装赛车"; // 6
        titles[7] = "使用道具"; // 7
        
        // units
        units[0] = "分钟"; // 0
        units[1] = "场"; // 1
        units[2] = "%"; // 2
        units[3] = "次"; // 3
        units[4] = "万"; // 4
        units[5] = "辆"; // 5
        units[6] = "辆"; // 6
        units[7] = "次"; // 7
    }

    public CarRecordItem(int recordIndex) {
        super();
        index = recordIndex;
        initDefaults();
    }
    
    @Override
    public final void initDefaults() {
        super.initDefaults();
        AchievementManager.getInstance().refresh();
        // The value label is carInfo.value followed by the unit at the same index, so value 12 at
        // index 1 reads 12 with the race-count unit after it.
        carInfo = AchievementManager.getInstance().loadCarInfo(index);
        
        // 名称
        nameLabel = new TextLabel(titles[index], 28, 20);
        nameLabel.setColor(0xFFFFFFFF);
        nameLabel.setTranslateX(-263);
        nameLabel.setTranslateY(-11);
        this.addChild(nameLabel);   
        
        divider = new Sprite("achieve/careen_item_line.png");
        // Pivot at the left edge and vertical middle, so the line starts at x = -135 centred on
        // the row.
        divider.setPivot(0, 0.5f);
        divider.setTranslateX(-135);
        divider.setTranslateY(0);
        this.addChild(divider);  

        // 值
        valueLabel = new TextLabel(new StringBuilder(String.valueOf(carInfo.value)).append(units[index]).toString(), 25, 20);
        valueLabel.setColor(0xFFFFFFFF);
        valueLabel.setTranslateX(107);
        valueLabel.setTranslateY(-11);
        this.addChild(valueLabel);   
        
    }
    
    @Override
    public final void draw(Canvas canvas, Paint paint) 
    {
        super.draw(canvas, paint);
    }
    
    // 偏移值
    @Override
    public final int getOffsetX()
    {
        // Fixed row size, not read from any bitmap.
        return 526;
    }
    
    @Override
    public final int getOffsetY()
    {
        return 23;
    }

    @Override
    public final void tick() {
        super.tick();
    }
}
