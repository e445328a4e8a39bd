/*
 * Keeps one node of a 2D scene tree that draws onto an Android Canvas, holding its local
 * translation, scale, rotation, pivot and alpha plus an ordered list of child nodes. Translation
 * and scale setters push derived world values down the subtree and set the transformDirty and
 * invalidated flags, while rotation and pivot changes only set the flags. draw applies the local
 * transform inside a Canvas save/restore pair, drawing negative-zIndex children first, then
 * drawSelf, then the rest. addChild and detachChild keep the parent link, world values and the
 * attached flag consistent, and actions are registered with and removed from the SceneManager
 * singleton.
 */
package app.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.ui.FloatUtil;
import app.ui.MenuButton;

import java.util.Vector;

public class SceneNode implements Transformable {
	protected float pivotY;
	protected SceneNode parent;
	protected float pivotX;
	protected float translateX;
	protected float translateY;
	protected float worldX;
	protected float worldY;
	protected float width;
	protected float height;
	protected float scaleX;
	protected float scaleY;
	protected float worldScaleX;
	protected float worldScaleY;
	protected float rotation;
	protected float alpha;
	/**
	 * Raw Vector whose order draw relies on: children with a negative zIndex must come first,
	 * because draw stops its first pass at the first child whose zIndex is not negative.
	 */
	protected Vector children;
	/**
	 * Kept by addChild and detachChild so that it is true exactly when children is non-empty.
	 */
	protected boolean hasChildren;
	protected boolean attached = true;
	protected boolean invalidated;
	/**
	 * Every transform change sets this and invalidated, and nothing in this class clears either of
	 * them.
	 */
	protected boolean transformDirty;
	protected boolean visible;
	protected int zIndex;
	protected int layer;
	protected Rect clipRect;
	protected boolean ready;
	
	/**
	 * Marks the whole subtree, children before their parent, so a node added under an attached
	 * parent becomes attached all the way down.
	 */
	private void attachRecursive() {
		for (SceneNode child : (Vector<SceneNode>) children) {
			child.attachRecursive();
		}
		attached = true;
	}
	
	private void detachRecursive() {
		for (SceneNode child : (Vector<SceneNode>) children) {
			child.detachRecursive();
		}
		attached = false;
	}
	
	/**
	 * World X is the parent's world X plus the local translation, so parent scale and rotation are
	 * not applied here: a parent at world X 10 and a child with translateX 3 give 13, and the
	 * value then cascades to every descendant.
	 */
	private void updateWorldX() {
		if (parent != null) {
			worldX = parent.worldX + translateX;
		} else {
			worldX = translateX;
		}
		if (hasChildren) {
			for (SceneNode child : (Vector<SceneNode>) children) {
				child.updateWorldX();
			}
		}
		transformDirty = true;
		invalidated = true;
	}
	
	private void updateWorldY() {
		if (parent != null) {
			worldY = parent.worldY + translateY;
		} else {
			worldY = translateY;
		}
		if (hasChildren) {
			for (SceneNode child : (Vector<SceneNode>) children) {
				child.updateWorldY();
			}
		}
		transformDirty = true;
		invalidated = true;
	}
	
	/**
	 * Any exception from SceneManager is printed and swallowed, and the action is returned either
	 * way so calls can be chained.
	 */
	public final Action accept(Action action) {
		try {
			SceneManager.getInstance().addAction(action, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return action;
	}
	
	/**
	 * Creates the children list, so this must run before use: until then addChild does nothing and
	 * the methods that iterate children fail on null. The pivot starts centred at 0.5.
	 */
	public void initDefaults() {
		pivotY = 0.5F;
		pivotX = 0.5F;
		translateY = 0.0F;
		translateX = 0.0F;
		worldY = 0.0F;
		worldX = 0.0F;
		scaleY = 1.0F;
		scaleX = 1.0F;
		alpha = 1.0F;
		worldScaleY = 1.0F;
		worldScaleX = 1.0F;
		height = 0;
		width = 0;
		ready = true;
		invalidated = true;
		transformDirty = true;
		visible = true;
		hasChildren = false;
		children = new Vector();
	}
	
	@Override
	public final void setScaleX(float scaleXVal) {
		if (scaleX != scaleXVal) {
			scaleX = scaleXVal;
			updateScaleX();
			transformDirty = true;
			invalidated = true;
		}
	}
	
	public void setPivot(float pivotXVal, float pivotYVal) {
		setPivotX(pivotXVal);
		setPivotY(pivotYVal);
	}
	
	/**
	 * Inserts before the first child with a positive zIndex when the last child has one, otherwise
	 * appends. For zIndex values [-1, 0, 2] the new child goes to index 2; for [-1, 0] it is
	 * appended.
	 */
	public final void addChild(SceneNode child) {
		int i = child.layer;
		if (children != null) {
			if (children.size() > 0) {
				SceneNode element = (SceneNode) children.lastElement();
				if ((element == null) || (element.zIndex > 0)) {
					for (int m = 0; m < children.size(); m++) {
						element = (SceneNode) children.elementAt(m);
						if (element.zIndex > 0) {
							children.insertElementAt(child, m);
							break;
						}
					}
				} else {
					children.addElement(child);
				}
			} else {
				children.addElement(child);
			}
			// The zIndex is reset after insertion, while the child's layer is read before and
			// written back afterwards.
			child.zIndex = 0;
			hasChildren = true;
			child.layer = i;
			child.parent = this;
			// World position and scale are recomputed against the new parent before the attached
			// state is passed on.
			child.updateWorldX();
			child.updateWorldY();
			child.updateScaleX();
			child.updateScaleY();
			if (attached) {
				child.attachRecursive();
			}
		}
	}
	
	public void drawSelf(Canvas g, Paint paint) {
		// A mirrored node is shifted back by its size relative to the pivot
		if (scaleX < 0.0F) {
			// With scaleX -1, pivotX 0 and a width of 100, the shift is -100; a pivot of 0.5
			// gives no shift.
			float shiftX = (scaleX * (-(pivotX - 0.5F) * 2.0F) * getOffsetX());
			g.translate(shiftX, 0);
		}
		if (scaleY < 0.0F) {
			float shiftY = (scaleY * (-(pivotY - 0.5F) * 2.0F) * getOffsetY());
			g.translate(0, shiftY);
		}
	}
	
	public final void setClipRect(Rect rect) {
		clipRect = rect;
	}
	
	@Override
	public void setVisible(boolean visibleFlag) {
		visible = visibleFlag;
	}
	
	@Override
	public void setTranslateX(float x) {
		if (translateX != x) {
			translateX = x;
			updateWorldX();
			transformDirty = true;
			invalidated = true;
		}
	}
	
	public final void removeChild(SceneNode child) {
		detachChild(child);
	}
	
	public void draw(Canvas g, Paint paint) {
		if (visible) {
			g.save();
			// Each transform step is skipped when it is an identity, and the order (translate,
			// clip, rotate, scale) means the clip rectangle is in translated but unrotated and
			// unscaled coordinates, with rotation about the translated origin rather than the
			// pivot.
			if ((!FloatUtil.isEqual(translateX, 0.0F)) || (!FloatUtil.isEqual(translateY, 0.0F))) {
				g.translate(translateX, translateY);
			}
			if (clipRect != null) {
				g.clipRect(clipRect);
			}
			if (!FloatUtil.isEqual(rotation, 0.0F)) {
				g.rotate(rotation);
			}
			if ((!FloatUtil.isEqual(scaleX, 1.0F)) || (!FloatUtil.isEqual(scaleY, 1.0F))) {
				g.scale(scaleX, scaleY);
			}
			if (hasChildren) {
				int i;
				// Children with a negative z-index are drawn behind this node
				for (i = 0; i < children.size(); i++) {
					SceneNode child = (SceneNode) children.elementAt(i);
					if (child.zIndex < 0) {
						child.draw(g, paint);
						continue;
					}
					break;
				}
				// Because any shift made in drawSelf happens inside this save, the children drawn
				// after it see the shifted canvas until restore.
				drawSelf(g, paint);
				for (; i < children.size(); i++) {
					((SceneNode) children.elementAt(i)).draw(g, paint);
				}
			} else {
				drawSelf(g, paint);
			}
			g.restore();
		}
	}
	
	/**
	 * Cancels this node's actions, turns it into a root so its world values fall back to its local
	 * ones, and then destroys each child, which stays in the children list.
	 */
	public void destroy() {
		SceneManager.getInstance().removeActions(this);
		parent = null;
		updateWorldX();
		updateWorldY();
		updateScaleX();
		updateScaleY();
		for (SceneNode child : (Vector<SceneNode>) children) {
			child.destroy();
		}
	}
	
	@Override
	public void setTranslateY(float y) {
		if (translateY != y) {
			translateY = y;
			updateWorldY();
			transformDirty = true;
			invalidated = true;
		}
	}
	
	/**
	 * Nothing happens for null or for a node that is not a child. The child is detached and
	 * destroyed first, then unlinked and recomputed as a root before removal from the list.
	 */
	public final void detachChild(SceneNode child) {
		if ((child != null) && (children.contains(child))) {
			if (attached) {
				child.detachRecursive();
			}
			child.destroy();
			child.parent = null;
			child.updateWorldX();
			child.updateWorldY();
			child.updateScaleX();
			child.updateScaleY();
			children.removeElement(child);
			if (children.size() == 0) {
				hasChildren = false;
			}
		}
	}
	
	/**
	 * Truncates the absolute width, so a width of -37.6 gives 37. drawSelf uses this for the
	 * mirror shift.
	 */
	public int getOffsetX() {
		return (int) Math.abs(width);
	}
	
	@Override
	public final float getRotation() {
		return rotation;
	}
	
	@Override
	public final void setScaleY(float scaleYVal) {
		if (scaleY != scaleYVal) {
			scaleY = scaleYVal;
			updateScaleY();
			transformDirty = true;
			invalidated = true;
		}
	}
	
	@Override
	public final float getScaleY() {
		return scaleY;
	}
	
	@Override
	public final float getAlpha() {
		return alpha;
	}
	
	@Override
	public final void setRotation(float degrees) {
		if (rotation != degrees) {
			rotation = degrees;
			transformDirty = true;
			invalidated = true;
		}
	}
	
	@Override
	public final float getScaleX() {
		return scaleX;
	}
	
	public int getOffsetY() {
		return (int) Math.abs(height);
	}
	
	/**
	 * Only Sprite and MenuButton children receive the new alpha. Since this method is final, those
	 * children pass it on the same way, but other child types and their subtrees keep their own
	 * alpha.
	 */
	@Override
	public final void setAlpha(float newAlpha) {
		alpha = newAlpha;
		
		for (SceneNode child : (Vector<SceneNode>) children) {
			if (child instanceof Sprite) {
				child.setAlpha(newAlpha);
			} else if (child instanceof MenuButton) {
				child.setAlpha(newAlpha);
			}
		}
	}
	
	public void setPivotX(float pivotXVal) {
		if (pivotX != pivotXVal) {
			pivotX = pivotXVal;
			transformDirty = true;
			invalidated = true;
		}
	}
	
	public void setPivotY(float pivotYVal) {
		if (pivotY != pivotYVal) {
			pivotY = pivotYVal;
			transformDirty = true;
			invalidated = true;
		}
	}
	
	/**
	 * Each axis is compared separately, so only an axis that actually changes recomputes its world
	 * scale.
	 */
	public final void setScale(float scale) {
		if (scaleX != scale) {
			scaleX = scale;
			updateScaleX();
			transformDirty = true;
			invalidated = true;
		}
		if (scaleY != scale) {
			scaleY = scale;
			updateScaleY();
			transformDirty = true;
			invalidated = true;
		}
	}
	
	@Override
	public float getTranslateX() {
		return translateX;
	}
	
	@Override
	public float getTranslateY() {
		return translateY;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public final void removeFromParent() {
		if (parent != null) {
			parent.detachChild(this);
		}
	}
	
	public final void removeSelfFromParent() {
		if (parent != null) {
			parent.detachChild(this);
		}
	}
	
	public final Vector getChildren() {
		return children;
	}
	
	/**
	 * World scale multiplies down the tree: a parent world scale of 2 and a local scaleX of 0.5
	 * give 1, and every descendant is recomputed too.
	 */
	public void updateScaleX() {
		if (parent != null) {
			worldScaleX = (parent.worldScaleX * scaleX);
		} else {
			worldScaleX = scaleX;
		}
		for (SceneNode child : (Vector<SceneNode>) children) {
			child.updateScaleX();
		}
		transformDirty = true;
		invalidated = true;
	}
	
	public void updateScaleY() {
		if (parent != null) {
			worldScaleY = (parent.worldScaleY * scaleY);
		} else {
			worldScaleY = scaleY;
		}
		for (SceneNode child : (Vector<SceneNode>) children) {
			child.updateScaleY();
		}
		transformDirty = true;
		invalidated = true;
	}
}
