/*
 * Builds one row of the achievements list: a background, a title from the static label table, one
 * star per threshold of the Achievement fetched by index, and one of three looks. The looks are a
 * percentage toward the next threshold, a reward-pending look, or a done look with reward icon and
 * stamp. loadAssets must run first, since construction reads its bitmaps and labels. The
 * constructor stores the index in the static achieveIndex before calling initDefaults, which reads
 * it to pick the title. It then lights the stars, works out collectTarget and calls refreshState,
 * which picks the look and writes the state value that isCollected reads.
 */
package com.bridero.speed.xui.level;

import app.ui.FloatUtil;
import app.effect.Sprite;
import app.effect.TextLabel;
import com.bridero.speed.car.Achievement;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.core.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

/**
 * 成就项
 *
 */
public final class AchieveItem extends Sprite
{
    // bitmap
    private static Bitmap bgBitmap; // 背景
    private static Bitmap bgDoneBitmap; // 已完成背景
    private static Bitmap starBitmap; // 星星
    private static Bitmap starLightBitmap; // 星星高光

    // label
    private static String[] labels = new String[9]; // 文本标签
    
    /**
     * Static, so it holds the index of the most recently constructed item; initDefaults reads it
     * instead of taking a parameter.
     */
    public static int achieveIndex = 0; // 成就index

    // 子首节点
    private Sprite rootNode;
    private Sprite background; // 背景
    private Sprite rewardIcon; // 奖励icon
    private TextLabel titleLabel; // 标题标签
    private Sprite reachIcon; // 达成印章
    
    private Sprite blackboard;
    private TextLabel percentLabel; // 百分比
    private TextLabel valueLabel; // 数值
    
    /**
     * One star per entry of info.thresholds, all held inside rootNode.
     */
    private Sprite[] starNodes; // 星星

    /**
     * Only the 0xFF00 field is written: 0x100 while progressing, 0x200 when levelCount is below
     * collectTarget, 0x300 when every threshold is counted.
     */
    private int state = 0; // 状态
    /**
     * How many thresholds the current progress has reached, counted from the first; equals
     * thresholds.length when all are met.
     */
    private int collectTarget = 0; // 收集数量
    
    private Achievement info = null; 
    
    
    /**
     * 设置文本
     */
    public static void loadAssets() {
        // Nine titles for achievement indices 0 to 8; initDefaults looks the title up by
        // achieveIndex.
        labels[0] = "游戏时间"; // 0
        labels[1] = "胜利次数"; // 1
        labels[2] = "打破纪录"; // 2
        labels[3] = "获得金币"; // 3
        labels[4] = "获得赛车"; // 4
        labels[5] = "改装赛车"; // 5
        labels[6] = "使用道具"; // 6
        labels[7] = "激活游戏"; // 7
        labels[8] = "至尊VIP"; // 8

        bgBitmap = FloatUtil.loadBitmap("achieve/achieve_item_bg.png");
        bgDoneBitmap = FloatUtil.loadBitmap("achieve/achieve_item_bg_done.png");
        
        starBitmap = FloatUtil.loadBitmap("achieve/achieve_star.png");
        starLightBitmap = FloatUtil.loadBitmap("achieve/achieve_star_light.png");
        
    }
    
    /**
     * 构造函数
     * @param index
     */
    public AchieveItem(int index) {
        super();
        info = AchievementManager.getInstance().getAchievement(index);
        // Must be set before initDefaults, which reads this static to choose the title.
        achieveIndex = index;
        // 创建子节点
        initDefaults();
        AchievementManager.getInstance().refresh();
        
        // 星星
        rootNode = new Sprite();
        rootNode.setPivot(0, 0);
        // Positions here and in initDefaults are measured from the background's left and top
        // edges. Subtracting half the background offset moves them to the item's own origin, so
        // the star row starts 27 px in from the left edge.
        rootNode.setTranslateX(27 - background.getOffsetX() / 2);
        rootNode.setTranslateY(48 - background.getOffsetY() / 2);
        this.addChild(rootNode); 
        
        // 星星净空
        this.starNodes = new Sprite[info.thresholds.length];
        for (int i = 0; i < this.info.thresholds.length; i++) {
            this.starNodes[i] = new Sprite(starBitmap); // 星星
            this.starNodes[i].setPivot(0, 0);
            // Stars sit 44 px apart, so three thresholds put them at 0, 44 and 88 inside rootNode.
            this.starNodes[i].setTranslateX(i * 44);
            this.starNodes[i].setTranslateY(0);
            rootNode.addChild(this.starNodes[i]);
        }
        AchievementManager.getInstance().refresh();
        
        // 星星点亮
        for (int i = 0; i < this.info.thresholds.length; i++) {
            // Stops at the first threshold not yet reached. With thresholds {10, 50, 100} and
            // progress 60, stars 0 and 1 are lit and collectTarget becomes 2. With progress 150
            // all three are lit and the last-index check sets collectTarget to 3. With no
            // thresholds it stays 0.
            if (info.progress < this.info.thresholds[i]) {
                starNodes[i].setBitmap(starBitmap);
                this.collectTarget = i;
                break;
            } else {
                this.starNodes[i].setBitmap(starLightBitmap); // 高光
                if (i == info.thresholds.length - 1) {
                    this.collectTarget = this.info.thresholds.length;
                }
            }
        }
        
        // 视图处理
        refreshState();
    }
    
    /**
     * 成员变量初始化
     */
    @Override
    public final void initDefaults() {
        super.initDefaults();
        
        // 背景
        this.background = new Sprite(bgBitmap);
        this.background.setTranslateX(0);
        this.background.setTranslateY(0);
        this.addChild(this.background);  
        
        // 标题标签
        this.titleLabel = new TextLabel(labels[achieveIndex], 28, 20);
        this.titleLabel.setColor(0xFF303030);
        this.titleLabel.setTranslateX(27 - this.background.getOffsetX() / 2);
        this.titleLabel.setTranslateY(11 - this.background.getOffsetY() / 2);
        this.addChild(this.titleLabel);  
        
        // 黑板
        this.blackboard = new Sprite("achieve/achieve_blackboard.png");
        this.blackboard.setPivot(0, 0);
        this.blackboard.setTranslateX(402 - this.background.getOffsetX() / 2);
        this.blackboard.setTranslateY(43 - this.background.getOffsetY() / 2);
        this.addChild(this.blackboard);  
        
        // 百分比
        this.percentLabel = new TextLabel("0%", 28, 3);
        this.percentLabel.setColor(0xFF7D7D7D);
        this.percentLabel.setTranslateX(455 - this.background.getOffsetX() / 2);
        this.percentLabel.setTranslateY(66 - this.background.getOffsetY() / 2);
        this.addChild(this.percentLabel);  
        
        // 值
        this.valueLabel = new TextLabel("", 21, 24);
        this.valueLabel.setColor(0xFF303030);
        this.valueLabel.setTranslateX(508 - this.background.getOffsetX() / 2);
        this.valueLabel.setTranslateY(11 - this.background.getOffsetY() / 2);
        this.addChild(this.valueLabel);   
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
        // The item reports the background's offset as its own, so it measures the same as its
        // background.
        return this.background.getOffsetX();
    }
    
    @Override
    public final int getOffsetY()
    {
        return this.background.getOffsetY();
    }

    @Override
    public final void tick() {
        super.tick();
    }
    
    /**
     * 刷新状态
     */
    public final void refreshState() {
        AchievementManager.getInstance().refresh();
        Log.v("data", "levelCount: " + this.info.levelCount + ", shouldCollectCount: " + this.collectTarget);
        // 更新数值
        if (info.levelCount >= info.thresholds.length) {
            // A levelCount at or past the number of thresholds would run past the last text, so
            // the last one is shown instead.
            this.valueLabel.setText(info.valueTexts[info.thresholds.length - 1]);
        }else{
            this.valueLabel.setText(info.valueTexts[info.levelCount]);
        }
        // 达到领奖条件
        if (info.levelCount < this.collectTarget) { 
            // Fewer levels counted than thresholds reached by progress: the percentage box is
            // hidden and the state gets 0x200, the value isCollected tests for.
            this.blackboard.setVisible(false);
            this.percentLabel.setVisible(false);
            this.state = Utils.setMaskedBits(this.state, 0x200, 0xFF00);
        } 
        else if (info.levelCount < info.thresholds.length) { 
            // Percentage toward the threshold at levelCount: progress 30 against threshold 50
            // gives 30 * 100 / 50 = 60.
            String percentString = new StringBuilder(String.valueOf(info.progress * 100 / info.thresholds[info.levelCount])).append("%").toString();
            this.blackboard.setVisible(true);
            this.percentLabel.setVisible(true);
            this.percentLabel.setText(percentString);
            this.state = Utils.setMaskedBits(this.state, 0x100, 0xFF00);
        } 
        // 已经领奖
        else { 
            // Every threshold is counted: the row switches to the done background and red title
            // and value, and adds the achievement's reward icon and a reach stamp.
            this.blackboard.setVisible(false);
            this.percentLabel.setVisible(false);
            
            rewardIcon = new Sprite(this.info.rewardImage);
            this.rewardIcon.setPivot(0, 0);
            this.rewardIcon.setTranslateX(356 - this.background.getOffsetX() / 2);
            this.rewardIcon.setTranslateY(38 - this.background.getOffsetY() / 2);
            this.addChild(this.rewardIcon);   
            
            reachIcon = new Sprite("achieve/achieve_reach.png");
            this.reachIcon.setPivot(0, 0);
            this.reachIcon.setTranslateX(212 - this.background.getOffsetX() / 2);
            this.reachIcon.setTranslateY(-1 - this.background.getOffsetY() / 2);
            this.addChild(this.reachIcon);  
            
            this.background.setBitmap(bgDoneBitmap);
            this.titleLabel.setColor(0xFFB90000);
            this.valueLabel.setColor(0xFFB90000);
            this.state = Utils.setMaskedBits(this.state, 0x300, 0xFF00);
        }
    }
    
    /**
     * 判断是否被领取
     * @return 
     */
    public final boolean isCollected() {
        // True only when refreshState last took its first branch, where levelCount is below
        // collectTarget.
        return Utils.maskEquals(this.state, 0x200, 0xFF00);
    }
}
