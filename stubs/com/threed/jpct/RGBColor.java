// Stand-in for jPCT-AE's RGBColor: a colour value that nothing draws with.
package com.threed.jpct;

public class RGBColor {
	public RGBColor(int r, int g, int b) {
	}
}
