/*
 * Receives the keyframe and finish callbacks that an AnimationNode forwards.
 */
package app.effect;

public interface AnimListener {

	public void onAnimFinished(AnimationNode node);

	public void onAnimFrame(AnimationNode node, int frame);

}
