/*
 * Holds four mutable int edges, with no check on their order.
 */
package app.util;

public final class IntRect {
	public int left, top, right, bottom;
}
