/*
 * Holds one drawable layer made of parts, each a region of a texture atlas with its own offset,
 * rotation, scale, flip and alpha. read fills the parts from a binary stream and multiplies pixel
 * values by the layer's scale, so scale must be set before read. draw moves the canvas to the
 * given point and paints the parts in the order they were read.
 */
package app.anim;

import app.ui.FloatUtil;
import app.util.IntRect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Layer {

	public int index;
	public IntRect bounds;
	public IntRect offset;

	float scale;
	private Vector parts;

	public Layer(int index) {
		this.index = index;
		parts = new Vector();
		bounds = new IntRect();
		offset = new IntRect();
	}

	public final void draw(Canvas canvas, Bitmap[] bitmaps, float x, float y, float alpha) {
		// Alpha at or below zero draws nothing, and returning before save keeps save and restore
		// paired.
		if (alpha <= 0f) return;
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(1, 1);
		Part part;
		
		for (int i = 0; i < parts.size(); i++) {
			part = (Part) parts.elementAt(i);

			final AtlasRegion reg = part.region;
			final float nx = 0 + part.offsetX;
			final float ny = 0 + part.offsetY;
			final float sx = part.scaleX;
			final float sy = part.scaleY;
			final int rotation = part.rotation;

			final boolean flip = part.flipX;

			// Part alpha multiplies layer alpha, so 0.5 and 0.5 paint at 0.25; bitmaps is indexed
			// by the atlas index.
			FloatUtil.drawRegion(canvas, bitmaps[reg.atlas.getIndex()], reg.x, reg.y, reg.width, reg.height, nx, ny, sx, sy, rotation, flip, alpha * part.alpha);
		}

		canvas.restore();
	}

	public final void read(DataInputStream dis, Vector atlases) throws IOException {
		Part part;
		short len = dis.readShort();

		for (short i = 0; i < len; i++) {
			part = new Part(i);
			part.scale = scale;
			final int atlasId = dis.readShort(), regionId = dis.readShort();
			part.region = ((Atlas)atlases.elementAt(atlasId)).getRegion(regionId);
			part.offsetX = Math.round(dis.readShort() * part.scale);
			part.offsetY = Math.round(dis.readShort() * part.scale);
			part.rotation = dis.readShort();
			part.flipX = dis.readBoolean();
			part.scaleX = dis.readFloat();
			part.scaleY = dis.readFloat();
			part.flipY  = dis.readBoolean();
			part.alpha  = dis.readFloat();
			parts.addElement(part);
		}

		// Bounds and offset follow the parts as four shorts each, scaled and rounded like part
		// offsets: 10 at scale 1.5 becomes 15.
		this.bounds.left = Math.round(dis.readShort() * this.scale);
		this.bounds.top = Math.round(dis.readShort() * this.scale);
		this.bounds.right = Math.round(dis.readShort() * this.scale);
		this.bounds.bottom = Math.round(dis.readShort() * this.scale);

		this.offset.left = Math.round(dis.readShort() * this.scale);
		this.offset.top = Math.round(dis.readShort() * this.scale);
		this.offset.right = Math.round(dis.readShort() * this.scale);
		this.offset.bottom = Math.round(dis.readShort() * this.scale);
	}
}
