package com.bridero.speed.car;

public final class SpriteParams {
    public int srcX;
    public int srcY;
    public int textSize;
    public int posX;
    public int posY;
    public int alpha;
    public int width;
    public int height;
    public int pivotX;
    public int pivotY;
    public int advance;
    public boolean flipped;

    public SpriteParams() {
        // Defaults to position (800, 80) with textSize -1 (0xFFFFFFFF) and zero source, size,
        // pivot and advance.
        this(0, 0, 0, 0, 0, 0, 0, 800, 80, -1);
    }

    public SpriteParams(int srcX, int srcY, int width, int height, int pivotX, int pivotY, int advance) {
        // The advance form leaves posX and posY at 0 and textSize at -1.
        this(srcX, srcY, width, height, pivotX, pivotY, advance, 0, 0, -1);
    }

    public SpriteParams(int srcX, int srcY, int width, int height, int posX, int posY) {
        this(srcX, srcY, width, height, 0, 0, 0, posX, posY, -1);
    }

    public SpriteParams(int posX, int posY, int textSize) {
        this(0, 0, 0, 0, 0, 0, 0, posX, posY, textSize);
    }

    /**
     * The argument order differs from the field order: pivots and advance come before position,
     * and textSize comes last.
     */
    private SpriteParams(int srcX, int srcY, int width, int height, int pivotX,
                         int pivotY, int advance, int posX, int posY, int textSize) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.advance = advance;
        this.posX = posX;
        this.posY = posY;
        this.textSize = textSize;
        // Every constructor starts fully opaque (255) and unflipped.
        this.alpha = 255;
        this.flipped = false;
    }
}
