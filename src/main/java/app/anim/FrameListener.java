/*
 * Callbacks a Sprite makes on each keyframe step and at its end.
 */
package app.anim;

public interface FrameListener {
	
	public void onEnd(Sprite sprite);
	public void onFrame(Sprite sprite, int frame);
	
}
