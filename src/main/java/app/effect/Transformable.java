/*
 * The getters and setters every action relies on. The default methods make scale and position
 * aliases of the X scale and the translation. The pivot and offset setters do nothing unless an
 * implementer overrides them.
 */
package app.effect;

/**
 * What actions and tweens move: a scene node, or the keyframe player.
 */
public interface Transformable {

	public void setVisible(boolean v);

	public float getTranslateX();

	public float getTranslateY();

	public void setTranslateX(float x);

	public void setTranslateY(float y);

	public float getScaleX();

	public float getScaleY();

	public void setScaleX(float x);

	public void setScaleY(float y);

	public float getRotation();

	public void setRotation(float deg);

	public float getAlpha();

	public void setAlpha(float a);

	public default float getScale() {
		return getScaleX();
	}

	public default float getPosX() {
		return getTranslateX();
	}

	public default float getPosY() {
		return getTranslateY();
	}

	public default void setPivot(float p) {}

	public default void setOffsetX(float x) {}

	public default void setOffsetY(float y) {}
}
