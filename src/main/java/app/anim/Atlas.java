/*
 * Holds the rectangles cut from one atlas image, read in order from a stream and looked up by
 * their position in that order. The loader sets scale before read, since every coordinate is
 * multiplied by it. Left at its default of zero, every region would come out with zero position
 * and size.
 */
package app.anim;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The cut-up of one atlas image. Its index selects the image in the bitmaps a Sprite is given.
 */
public final class Atlas {
	float scale;
	private final int index;
	private final Vector regions = new Vector(); //AtlasRegion

	public Atlas(int index) {
		this.index = index;
	}

	/**
	 * Record layout: a short region count, then x, y, width and height of each region as shorts,
	 * in file pixels (multiplied by the loader scale).
	 */
	public final void read(DataInputStream dis) throws IOException {
		final short len = dis.readShort();
		for (int i = 0; i < len; i++) {
			final AtlasRegion r = new AtlasRegion();
			r.atlas = this;
			r.x = Math.round(dis.readShort() * scale);
			r.y = Math.round(dis.readShort() * scale);
			r.width = Math.round(dis.readShort() * scale);
			r.height = Math.round(dis.readShort() * scale);
			regions.addElement(r);
		}
	}

	public final AtlasRegion getRegion(int id) {
		// Ids follow read order; an id outside the list throws.
		return (AtlasRegion) regions.elementAt(id);
	}

	public final int getIndex() {
		return index;
	}
}
