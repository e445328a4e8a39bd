/*
 * Lets ScrollController read and move a screen's offsets; the default setters ignore the value.
 */
package app.ui;

/**
 * A screen whose content ScrollController moves.
 */
public interface Scrollable {

	public float getScrollX();

	public float getScrollY();

	public default void setScrollX(float x) {}

	public default void setScrollY(float y) {}

	public default void onResize(float scale) {}
}
