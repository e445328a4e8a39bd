/*
 * Draws a text label one character at a time, counting from start, and tells the listener once
 * every character is out. start shows the label and arms a one-time completion event. drawSelf
 * works out how many characters the elapsed time allows and draws the lines up to the partial one.
 */
package com.bridero.speed.xui.level;

import app.ui.ActionEvent;
import app.ui.ButtonListener;
import app.effect.TextLabel;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 打字机效果文本标签
 *
 */
public final class TypewriterLabel extends TextLabel
{    
    private boolean showCursor = true; // 显示光标
    /**
     * Milliseconds per character; must be above 0, since drawSelf divides by it.
     */
    private long charInterval = 50; // 字间隔
    private long startTime;
    private boolean pending;
    private ButtonListener listener;
    /**
     * 0 until setCompleteEvent sets 2802.
     */
    private int completeCode;

    public TypewriterLabel(String text, int textSize)
    {
        super(text, textSize);
        setVisible(false);
    }
    
    public final void setListener(ButtonListener listener)
    {
        this.listener = listener;
    }

    public final void setCharInterval(int interval)
    {
        this.charInterval = interval;
    }

    public final void setShowCursor(byte show)
    {
        // Any non-zero byte turns the cursor on.
        this.showCursor = show != 0;
    }

    @Override
    public final void drawSelf(Canvas canvas, Paint paint) {
        // At 50 ms per character, 260 ms elapsed gives 5 characters. For lines "abc" and "defg"
        // the first is drawn whole and the second as "de" plus the cursor.
        long nowChars = (System.currentTimeMillis() - startTime) / charInterval;
        int allChars = 0;
        boolean done = true;
        for (int i = 0; i < this.lines.length; i++) {
            String line;
            if (this.lines[i].length() + allChars <= nowChars) {
                line = this.lines[i];
                allChars += this.lines[i].length();
            }
            else {
                line = this.lines[i].substring(0, (int)(nowChars - allChars)) + (showCursor ? "_" : "");
                done = false;
            }            
            // Mode 0 draws colorA only, mode 2 adds colorB 1 px right and down, mode 1 hands both
            // colours to drawColored.
            if (this.mode == 0 || this.mode == 2)
            {
                renderer.drawAt(canvas, line, 0, this.firstLineY + (this.lineHeight + this.lineGap) * i, this.colorA, (int)(this.alpha * 255), textSize);
            }
            if (this.mode == 2)
            {
                renderer.drawAt(canvas, line, 1, this.firstLineY + (this.lineHeight + this.lineGap) * i + 1, this.colorB, (int)(this.alpha * 255), textSize);
            }
            else if (this.mode == 1)
            {
                renderer.drawColored(canvas, line, this.firstLineY + (this.lineHeight + this.lineGap) * i, (int)(this.alpha * 255), this.colorA, this.colorB, textSize);
            }
            // Lines after the partial one are not drawn.
            if (!done) {
                break;
            }
        }
        // pending makes the event fire once per start, on the first draw where every character is
        // out.
        if (pending && done)
        {
            pending = false;
            if (listener != null)
            {
                listener.onClick(new ActionEvent(this, completeCode));
            }
        }
    }

    public final void start() {
        setVisible(true);
        startTime = System.currentTimeMillis();
        pending = true;
    }

    public final void setCompleteEvent() {
        completeCode = 2802;
    }

    public final void reset() {
        // A start time of 0 makes the elapsed time huge, so the next draw shows the whole text;
        // pending is left as it was.
        startTime = 0;
    }
    
}
