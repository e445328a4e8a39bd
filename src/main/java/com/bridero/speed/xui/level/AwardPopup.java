/*
 * Runs a horizontal prize roll: five award images sit 200 px apart inside a clipped background and
 * scroll left, wrapping round a 1000 px loop, under a mask. startRoll begins the motion, and
 * update, called each frame, steps through accelerate, cruise, coast and brake phases using
 * wall-clock time. The brake starts only when the target item wraps during the coast, with a
 * deceleration chosen so it stops at x = 0. The listener then gets code 2308.
 */
package com.bridero.speed.xui.level;

import app.ui.ActionEvent;
import app.ui.ButtonListener;
import app.effect.SceneNode;
import app.effect.Sprite;

import android.graphics.Rect;

/**
 * 奖项弹出面板
 *
 */
public final class AwardPopup extends SceneNode
{
    // 子节点
    private Sprite bgSprite; // 背景
    private Sprite[] itemSprites; // 项
    private Sprite maskSprite; // 遮罩
    
    // 状态
    private final int STATE_IDLE = 0; 
    private final int STATE_ACCELERATE = 1; // 加速
    private final int STATE_CRUISE = 2; // 全速
    private final int STATE_COAST = 3; // 惯性
    private final int STATE_BRAKE = 4; // 减速
    private final int STATE_FINISHED = 5; // 完成
    
    // 运动
    int state;
    
    private ButtonListener listener;
    /**
     * Index into itemSprites, 0 to 4; the coast phase ends only when the item at this index wraps.
     */
    int targetIndex;
    int itemCount = 5;
    int itemSpacing = 200;
    /**
     * 1000 px, the distance after which an item comes back round at the right end.
     */
    int loopLength = itemCount * itemSpacing;
    /**
     * Must hold at least itemCount entries; entry i chooses the image for item i.
     */
    int[] awardIds;
    /**
     * Used both as the acceleration in px/s² and, times accelTime, as the top speed: 1500 px/s
     * after the one-second acceleration.
     */
    float maxSpeed = 1500;
    float accelTime = 1;
    float coastTime = 0.5f;
    float brakeTime = 2;
    
    
    float deceleration; // 减速
    float brakeSpeed;
    long lastTime;
    float phaseOneTime;
    float phaseTwoTime;
    float phaseFourTime;
    
    public AwardPopup(ButtonListener listener, int[] awardIds,int targetIndex) {
        super();
        this.listener = listener;
        this.targetIndex = targetIndex;
        this.awardIds = awardIds;
        // 创建子节点
        this.initDefaults();
    }
    
    @Override
    public final void initDefaults() {
        super.initDefaults();
        
        itemSprites = new Sprite[this.itemCount];
        
        // 背景
        bgSprite = new Sprite("PopupWin/award_bg.png");
        bgSprite.setTranslateX(0);
        bgSprite.setTranslateY(0);
        this.addChild(bgSprite);
        // 裁剪区域
        bgSprite.setClipRect(new Rect(-300, -94, 300, 94));
        
        // 奖项
        for (int i = 0; i < this.itemCount; i++) {
            Sprite item = new Sprite("PopupWin/award_item" + awardIds[i] + ".png");
            // Starting x values are -200, 0, 200, 400 and 600, so item 1 starts in the middle of
            // the -300 to 300 clip window.
            item.setTranslateX(-this.itemSpacing + this.itemSpacing * i);
            item.setTranslateY(10);
            this.bgSprite.addChild(item);
            this.itemSprites[i] = item;
        }
        
        // 遮罩
        maskSprite = new Sprite("PopupWin/award_mask.png");
        // The mask is added to this node after bgSprite rather than inside it, so the clip does
        // not apply to it.
        maskSprite.setTranslateX(bgSprite.getTranslateX());
        maskSprite.setTranslateY(bgSprite.getTranslateY());
        this.addChild(maskSprite);
        
    }
    
    /**
     * 开始滚动
     */
    public final void startRoll() {
        
        // A roll already in progress is not restarted.
        if (this.state == this.STATE_IDLE || this.state == this.STATE_FINISHED) {
            lastTime = System.currentTimeMillis();
            state = STATE_ACCELERATE;
            phaseOneTime = 0; 
            phaseTwoTime = 0;
        }
    }
    
    /**
     * 每帧更新滚动
     */
    public final void update() {
        if (this.state > 0 && this.state < this.STATE_FINISHED) {
            long now = System.currentTimeMillis();
            float duration = (now - lastTime) / 1000f;
            lastTime = now;
            float deltaX; // 移动位移
            
            if (this.state == this.STATE_ACCELERATE) {
                // Cutting duration to the time left makes the phase end exactly at accelTime; the
                // rest of that frame's time is not carried into the next phase.
                if (phaseOneTime + duration >= accelTime) {
                    duration = accelTime - phaseOneTime;
                    state = this.STATE_CRUISE;
                }
                // 根据已积累时间计算位移，然后减去开始时积累的位移推出本次位移
                deltaX = 0.5f * maxSpeed * (phaseOneTime + duration) * (phaseOneTime + duration) - 
                         0.5f * maxSpeed * phaseOneTime * phaseOneTime;
                phaseOneTime += duration;
            }
            else if (this.state == this.STATE_CRUISE) {
                if (phaseTwoTime + duration >= coastTime) {
                    duration = coastTime - phaseTwoTime;
                    state = this.STATE_COAST;
                }
                // Constant speed accelTime * maxSpeed = 1500 px/s, 750 px over the 0.5 s cruise;
                // the coast phase keeps this speed with no time limit.
                deltaX = accelTime * maxSpeed * duration;
                phaseTwoTime += duration;
            }
            else if (this.state == this.STATE_COAST) {
                deltaX = accelTime * maxSpeed * duration;
            }
            else if (this.state == this.STATE_BRAKE) {
                if (phaseFourTime + duration >= brakeTime) {
                    duration = brakeTime - phaseFourTime;
                    state = this.STATE_FINISHED;
                }
                // Distance for start speed brakeSpeed under constant deceleration, taken as the
                // total at the new elapsed time minus the total at the old one. Over the full 2 s
                // it adds up to 0.5 * deceleration * 4, the distance chosen when braking began.
                deltaX = brakeSpeed * (phaseFourTime + duration) - 0.5f * deceleration * (phaseFourTime + duration) * (phaseFourTime + duration) -
                        (brakeSpeed * phaseFourTime - 0.5f * deceleration * phaseFourTime * phaseFourTime);
                phaseFourTime += duration;
            }
            else {
                deltaX = 0;
            }

            for (int i=0; i<this.itemCount; i++) {
                float x = this.itemSprites[i].getTranslateX() - deltaX;
                // An item at -401 or further left is moved 1000 px right, which keeps the five
                // items in a row from about -400 to 600.
                while (x <= -(this.itemSpacing * 2 + 1)) {
                    x += this.loopLength;
                    if (this.state == this.STATE_COAST && i == this.targetIndex) {
                        state = this.STATE_BRAKE;
                        lastTime = System.currentTimeMillis();
                        // 根据惯性和目标点确定减速加速度
                        deceleration = 2 * (1 * loopLength + x) / (brakeTime * brakeTime);
                        brakeSpeed = deceleration * brakeTime;
                        phaseFourTime = 0;
                    }
                }
                itemSprites[i].setTranslateX(x);
            }
            if (this.state == this.STATE_FINISHED) {
                // Fired on the frame the brake time runs out; the state then stays FINISHED, so
                // update does nothing more and the event does not repeat.
                listener.onClick(new ActionEvent(this, 2308));
            } 
        }
    }
}
