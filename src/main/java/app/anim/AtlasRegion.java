/*
 * Plain rectangle of atlas pixels; Atlas.read fills every field.
 */
package app.anim;

/** A rectangle of an atlas image. */
public final class AtlasRegion {
	public Atlas atlas;
	public int x, y, width, height;
}
