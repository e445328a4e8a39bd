/*
 * Holds one action's keyframes in stream order, so callers step through them by index. Each
 * keyframe names its layer by its position in the layers list the caller passes. That list must
 * already hold every layer the record refers to.
 */
package app.anim;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One action of an animation file: its keyframes in order.
 */
public final class Frame {
	public final int index;
	private final Vector keyframes = new Vector(); //Keyframe

	public Frame(int index) {
		this.index = index;
	}

	/**
	 * Record layout: a short keyframe count, then for each a short layer index, a short duration in
	 * ticks, hasVelocityX, velocityX, hasVelocityY, velocityY, accelerationX and accelerationY
	 * (booleans and floats).
	 */
	public final void read(DataInputStream dis, Vector layers) throws IOException {
		final short len = dis.readShort();
		for (int i = 0; i < len; i++) {
			final Keyframe k = new Keyframe();
			// A layer index outside that list throws, ending the read partway through the record.
			k.layer = (Layer) layers.elementAt(dis.readShort());
			k.duration = dis.readShort();
			k.hasVelocityX = dis.readBoolean();
			k.velocityX = dis.readFloat();
			k.hasVelocityY = dis.readBoolean();
			k.velocityY = dis.readFloat();
			k.accelerationX = dis.readFloat();
			k.accelerationY = dis.readFloat();
			keyframes.addElement(k);
		}
	}

	public final int getKeyframeCount() {
		return keyframes.size();
	}

	public final Keyframe getKeyframe(int i) {
		return (Keyframe) keyframes.elementAt(i);
	}
}
