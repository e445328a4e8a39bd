package com.bridero.speed.car;

/**
 * 按屏幕缩放的精灵区域, 位置可为 -9100 (靠右/底) 或 -9101 (居中).
 */
final class SpriteBounds {
	int x;
	int y;
	int width;
	int height;
	int marginRight;
	int marginBottom;
	int size;
	boolean keepAspect;
}
