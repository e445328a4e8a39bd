// Stand-in for jPCT-AE's Texture: the image stream is closed unread, since nothing is drawn.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;

public class Texture {
	public Texture(InputStream is) {
		this(is, false);
	}

	public Texture(InputStream is, boolean useAlpha) {
		try {
			is.close();
		} catch (IOException ignored) {
		}
	}

	public void enable4bpp(boolean enabled) {
	}
}
