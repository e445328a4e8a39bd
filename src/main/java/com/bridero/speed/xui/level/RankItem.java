/*
 * Builds one leaderboard row from GameConfig.rankTable for the player's levelProgress, using the
 * static rankIndex the constructor sets before calling initDefaults. Each table row holds four
 * strings: a first label, a name, a number shifted by thresholdOffsets[levelProgress] and floored
 * at 0, and a flag marking the player's own row. That row gets its own background, a dark colour
 * and the stored player name, and its index goes into the static highlightIndex.
 */
package com.bridero.speed.xui.level;

import app.effect.Sprite;
import app.effect.TextLabel;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.data.AchievementManager;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 排名项
 *
 */
public final class RankItem extends Sprite
{
    // Label
    private TextLabel nameLabel;
    private TextLabel scoreLabel;
    private TextLabel rankLabel;

    // 子首节点
    private Sprite selfBg;
    
    public static int rankIndex = 0;
    
    /**
     * Stays -1 until a row flagged as the player's is built, then keeps that row's index.
     */
    public static int highlightIndex = -1;

    //文本标签
    private static String[] titles = new String[8]; 
    private static String[] labels = new String[8]; 

    public RankItem(int rowIndex) {
        super();
        rankIndex = rowIndex;
        // 创建子节点
        initDefaults();
    }
    
    @Override
    public final void initDefaults() {
        super.initDefaults();
        
        PlayerProfile profile = PlayerProfile.getInstance();
        int levelProgress = profile.levelProgress;
        int offset = GameConfig.thresholdOffsets[levelProgress];
        int color = 0xFFFFFFFF;
        // Column 1 is the shown name. It is replaced by the player's name when column 3 parses as
        // true, ignoring case; any other text counts as false.
        String nameScore = GameConfig.rankTable[levelProgress][rankIndex][1];
        // 我的成绩
        if (Boolean.parseBoolean(GameConfig.rankTable[levelProgress][rankIndex][3])) {
            selfBg = new Sprite("GlobalRank/userBg.png");
            selfBg.setTranslateX(0);
            selfBg.setTranslateY(3);
            this.addChild(selfBg); 
            color = 0xFF5D2100;
            // Falls back to the fixed text when the stored name is empty.
            nameScore = AchievementManager.getInstance().getPlayerName().length() > 0 ? AchievementManager.getInstance().getPlayerName() : "我自己";
            highlightIndex = rankIndex;
        }
        
        nameLabel = new TextLabel(GameConfig.rankTable[levelProgress][rankIndex][0], 24, 3);
        nameLabel.setAlign(0.5f);
        nameLabel.setColor(color);
        nameLabel.setTranslateX(-194);
        nameLabel.setTranslateY(1);
        this.addChild(nameLabel);   
        
        scoreLabel = new TextLabel(nameScore, 24, 6);
        scoreLabel.setAlign(0.5f);
        scoreLabel.setColor(color);
        scoreLabel.setTranslateX(-92);
        scoreLabel.setTranslateY(1);
        this.addChild(scoreLabel);   
        
        
        // 分数不低于0
        int levelInfo = Integer.parseInt(GameConfig.rankTable[levelProgress][rankIndex][2]) + offset;
        // Column 2 plus the level's offset: 120 with an offset of -150 gives -30, shown as 0.
        // Integer.parseInt throws NumberFormatException if the column is not a whole number.
        if(levelInfo < 0)
        {
            levelInfo = 0;
        }
        rankLabel = new TextLabel(String.valueOf(levelInfo), 24, 3);
        rankLabel.setAlign(0.5f);
        rankLabel.setColor(color);
        rankLabel.setTranslateX(193);
        rankLabel.setTranslateY(1);
        this.addChild(rankLabel);   
        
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
        return 544;
    }
    
    @Override
    public final int getOffsetY()
    {
        return 35;
    }

    @Override
    public final void tick() {
        super.tick();
    }
}
