package app.util;

public final class Rect2 {
	public int left, top, right, bottom;
}
