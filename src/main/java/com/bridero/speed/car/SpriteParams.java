package com.bridero.speed.car;

public final class SpriteParams {
    public int x;
    public int y;
    public int color;
    public int width;
    public int height;
    public int alpha;
    public int offsetX;
    public int offsetY;
    public int pivotX;
    public int pivotY;
    public int rotation;
    public boolean flipped;

    public SpriteParams() {
        // Defaults to an 800x80 size with color -1 (0xFFFFFFFF) and zero position, offset, pivot
        // and rotation.
        this(0, 0, 0, 0, 0, 0, 0, 800, 80, -1);
    }

    public SpriteParams(int x, int y, int offsetX, int offsetY, int pivotX, int pivotY, int rotation) {
        // The rotation form leaves width and height at 0 and color at -1.
        this(x, y, offsetX, offsetY, pivotX, pivotY, rotation, 0, 0, -1);
    }

    public SpriteParams(int x, int y, int offsetX, int offsetY, int width, int height) {
        this(x, y, offsetX, offsetY, 0, 0, 0, width, height, -1);
    }

    public SpriteParams(int width, int height, int color) {
        this(0, 0, 0, 0, 0, 0, 0, width, height, color);
    }

    /**
     * The argument order differs from the field order: pivots and rotation come before size, and
     * color comes last.
     */
    private SpriteParams(int x, int y, int offsetX, int offsetY, int pivotX,
                         int pivotY, int rotation, int width, int height, int color) {
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.color = color;
        // Every constructor starts fully opaque (255) and unflipped.
        this.alpha = 255;
        this.flipped = false;
    }
}
