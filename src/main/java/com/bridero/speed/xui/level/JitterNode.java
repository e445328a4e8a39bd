/*
 * Shows an image that appears at random spots inside a rectangle, pulsing in scale and turning
 * each time. The constructor sets the image path and pulse settings, then calls initDefaults,
 * which needs imagePath, to add the hidden sprite. Nothing moves until resetJitter supplies the
 * area and starts the timer. After that each update call advances the timer and, when it passes a
 * random interval, moves the node and calls playJitter.
 */
package com.bridero.speed.xui.level;

import app.effect.RepeatForever;
import app.effect.RotateByTween;
import app.effect.ScaleTween;
import app.effect.ShowTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;

import android.graphics.Rect;

import com.bridero.speed.core.Utils;

/**
 * 抖动节点
 */
public final class JitterNode extends SceneNode
{
    /**
     * 子节点
     */
    private Sprite sprite;
    
    /**
     * 定时器
     */
    private float timer = -1;
    
    /**
     * 区域
     */
    private Rect area;
    
    /**
     * 图片路径
     */
    private String imagePath;
    
    private float minScale;
    
    private float maxScale;
    
    private float rotation2;
    
    private float duration;
    
    /**
     * Set false by the constructor, so playJitter takes its one-shot branch unless this changes.
     */
    private boolean loop;
    
    private float stepBase;
    private float stepRange;
    /**
     * Timer units to wait before the next pulse, drawn again after every pulse.
     */
    private float interval;
    
    /**
     * 初始化
     */
    @Override
    public final void initDefaults() {
        super.initDefaults();
        
        sprite = new Sprite(imagePath);
        
        this.addChild(sprite);
        
        // 初始隐藏
        sprite.setVisible(false);
    }
    
    /**
     * 
     * @param imagePath
     * @param rotation
     */
    public JitterNode(String imagePath, float rotation) {
        super();
        
        this.imagePath = imagePath;
        this.minScale = 0.3f;
        this.maxScale = 0.6f;
        this.rotation2 = rotation;
        this.duration = 0.4f;
        this.loop = false;
        
        initDefaults();
    }
    
    /**
     * 重置抖动
     * @param area 抖动矩形区域
     * @param step 最大步长
     */
    public final void resetJitter(Rect area, float step) {
        this.area = area;
        this.stepBase = 1;
        this.stepRange = step;
        // A timer of 0 or more turns update on; the initial -1 keeps the node idle.
        this.timer = 0;
        // The first wait is drawn between 1 and step: step 3 gives 1 to 3 units, about 30 to 90
        // update calls at 0.033 each.
        this.interval = Utils.randomFloat(1, step);
    }
    
    /**
     * 每帧更新
     */
    public final void update() {
        if (this.timer >= 0) { // 开始运动
            // Advances by a fixed 0.033 per call, not by measured time, so the real wait depends
            // on the frame rate.
            this.timer += 0.033f;
            if (timer >= this.interval) { // 做一次抖动
                // The node itself is moved, with the sprite at its origin; area must have been set
                // by resetJitter.
                float x = Utils.randomInt(area.left, area.right);
                float y = Utils.randomInt(area.top, area.bottom);
                this.setTranslateX(x);
                this.setTranslateY(y);
                
                // playJitter plays one pulse at the new position.
                this.playJitter();
                this.timer = 0;
                this.interval = Utils.randomFloat(stepBase, stepRange);
            }
        }
    }
    
    /**
     * 播放一次抖动
     */
    public final void playJitter() {
        sprite.setVisible(true);
        // 大小变换
        sprite.setScale(minScale);
        if (loop) { // 循环种
            // 大小变换
            if (minScale != maxScale) {
                sprite.accept(new RepeatForever(new SequenceTween(
                    new ScaleTween(duration * 0.5f, maxScale),
                    new ScaleTween(duration * 0.5f, minScale)
                )));
            }
            // 角度变换
            if (rotation2 != 0) {
                sprite.accept(new RepeatForever(new RotateByTween(this.duration, rotation2)));
            }
        }
        else {
            // 大小变换
            if (minScale != maxScale) {
                // With the constructor's values this is 0.2 s up and 0.2 s down, while the
                // rotation below runs alongside over the full 0.4 s.
                SequenceTween t = new SequenceTween(new Tween[] {
                    new ScaleTween(duration * 0.5f, maxScale),
                    new ScaleTween(duration * 0.5f, minScale),
                    new ShowTween()
                });
                sprite.accept(t);
            }
            // 角度变换
            if (rotation2 != 0) {
                sprite.accept(new RotateByTween(this.duration, rotation2));
            }
        }
    }
    
}
