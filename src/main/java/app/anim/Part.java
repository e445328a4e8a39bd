/*
 * Plain placement data for one region; every field but index is set after construction.
 */
package app.anim;

/** One placed atlas region of a layer. */
public final class Part {
	public final int index;
	float scale;
	public AtlasRegion region;
	public int offsetX, offsetY;
	public int rotation;
	public boolean flipX, flipY;
	public float scaleX, scaleY, alpha;

	public Part(int index) {
		this.index = index;
	}
}
