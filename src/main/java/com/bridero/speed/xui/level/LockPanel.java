package com.bridero.speed.xui.level;

import app.ui.ActionEvent;
import app.ui.ButtonListener;
import app.effect.AlphaTween;
import app.effect.ScaleTween;
import app.effect.SceneNode;
import app.effect.Sprite;

import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;

/**
 * 锁定面板
 *
 */
public final class LockPanel extends SceneNode
{
    // 子节点
    private Sprite bgSprite; // 分隔条
    private Sprite borderSprite; // 边框
    private Sprite lockSprite; // 锁
    
    // 概念
    private float speed = 0; // 速度
    private float acceleration = 0; // 加速度
    private float unlockFrames = 60; // 帧
    private float frameCount = 0; // 帧计数
    private float offset = 0; // 偏移
    private boolean idle = true; // 空闲

    private ButtonListener listener;
    private int resultCode;
    
    /**
     * 构造函数
     */
    public LockPanel(ButtonListener listener) {
        super();
        
        // 创建子节点
        this.initDefaults();
        
        this.listener = listener;
        // Event code sent to the listener when the unlock finishes.
        this.resultCode = 1224;
    }
    
    /**
     * 成员变量初始化
     */
    @Override
    public final void initDefaults() {
        super.initDefaults();
        
        // 背景(分块条)
        bgSprite = new Sprite("common/lock/bg.png");
        this.addChild(bgSprite);
        
        // 边框
        borderSprite = new Sprite("common/lock/border.png");
        this.addChild(borderSprite);
        
        // 锁
        lockSprite = new Sprite("common/lock/lock.png");
        this.addChild(lockSprite);
        
        // 预处理
        speed = 5;
        acceleration = 0;
    }
    
    /**
     * 每帧更新
     */
    public final void update() {
        if (acceleration != 0) { // 加速
            idle = false;
            
            // Speed is held within 0 to 30. With acceleration 0.8 starting from 5, it reaches the
            // shake level of 25 after 25 frames.
            speed = Utils.clampFloat(0, 30, speed + acceleration);
            // 抖动
            if (speed >= 25) {
                float maxShake = 3f;
                // Random offset within ±3 px; the X sign also flips with the parity of frameCount.
                float ox = (float)(Math.random() * maxShake * 2 - maxShake) * 1 * 
                    (frameCount % 4 % 2 == 0 ? -1 : 1);
                float oy = (float)(Math.random() * maxShake * 2 - maxShake) * 1 * 
                    (frameCount % 4 < 0 ? 1 : -1);
                lockSprite.setTranslateX(ox);
                lockSprite.setTranslateY(oy);
            }
            
            // 递增
            frameCount++;
            
            // 解锁阶段
            if (frameCount > unlockFrames) {
                // 停止加速
                acceleration = 0;
                // 重置锁属性
                lockSprite.setTranslateX(0);
                // Reached on the 61st update after startUnlock, since frameCount rises before
                // it is compared with 60. Clearing acceleration above keeps this from firing
                // twice.
                lockSprite.setTranslateY(0);
                // 隐藏边框
                borderSprite.setVisible(false);
                // 向外飞动(放大并淡出)
                lockSprite.accept(new ScaleTween(1, 4)); 
                lockSprite.accept(new AlphaTween(1, 0));
                bgSprite.accept(new ScaleTween(1, 4)); 
                bgSprite.accept(new AlphaTween(1, 0));
                
                // The sound and the listener event happen once per unlock.
                SoundManager.getInstance().playSoundOnce("car_unlock");
                
                // 抛出事件
                listener.onClick(new ActionEvent(this, this.resultCode));
            }
        }
        
        // 旋转处理
        offset += speed;
        // The border turns on every update, idle or not, by the current speed.
        borderSprite.setRotation(offset);
    }
    
    /**
     * 开始解锁
     */
    public final void startUnlock() {
        // 开始加速
        acceleration = 0.8f;
        // Resetting the count means every unlock takes the full 61 updates.
        frameCount = 0;
    }
    
    /**
     * 是否空闲
     * @return
     */
    public final boolean isIdle() {
        // Becomes false on the first accelerating update and stays so after the unlock until
        // resetLock.
        return idle;
    }
    
    /**
     * 重置锁状态
     */
    public final void resetLock() {
        // Undoes what the unlock changed, including the end values of the scale and fade tweens.
        // frameCount is left for startUnlock to reset.
        idle = true;
        borderSprite.setVisible(true);
        lockSprite.setTranslateX(0);
        lockSprite.setTranslateY(0);
        lockSprite.setScale(1);
        lockSprite.setAlpha(1);
        bgSprite.setScale(1);
        bgSprite.setAlpha(1);
        speed = 5;
        acceleration = 0; // 加速度
    }
}
