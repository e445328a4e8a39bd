// Stand-in for jPCT-AE's Camera: position and orientation kept for real (getDirection is read by the race); it renders nothing.
package com.threed.jpct;

public class Camera {
	public static final int CAMERA_MOVEIN = 1;
	public static final int CAMERA_MOVEOUT = 2;
	public static final int CAMERA_MOVEDOWN = 3;
	public static final int CAMERA_MOVEUP = 4;
	public static final int CAMERA_MOVERIGHT = 5;
	public static final int CAMERA_MOVELEFT = 6;

	private final SimpleVector position = new SimpleVector();
	/** Columns: the camera's right, down and viewing direction in world space. */
	private float[] axes = Object3D.identity();
	private float fov = 1.25f;

	public void align(Object3D obj) {
		axes = obj.worldRotation();
	}

	public void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public void moveCamera(int mode, float speed) {
		int column = mode <= 2 ? 2 : mode <= 4 ? 1 : 0;
		float sign = mode == CAMERA_MOVEOUT || mode == CAMERA_MOVEUP || mode == CAMERA_MOVELEFT ? -speed : speed;
		position.set(position.x + axes[column] * sign, position.y + axes[3 + column] * sign,
				position.z + axes[6 + column] * sign);
	}

	/** Turns the camera to face the point, keeping world y as its down direction where it can. */
	public void lookAt(SimpleVector target) {
		SimpleVector dir = new SimpleVector(target.x - position.x, target.y - position.y, target.z - position.z).normalize();
		SimpleVector right = new SimpleVector(dir.z, 0, -dir.x).normalize();
		if (right.equals(new SimpleVector())) right = new SimpleVector(axes[0], axes[3], axes[6]);
		SimpleVector down = new SimpleVector(dir.y * right.z - dir.z * right.y, dir.z * right.x - dir.x * right.z,
				dir.x * right.y - dir.y * right.x);
		axes = new float[] {right.x, down.x, dir.x, right.y, down.y, dir.y, right.z, down.z, dir.z};
	}

	/** Turns about the camera's own axes. */
	public void rotateX(float w) {
		axes = Object3D.mul(axes, Object3D.axis(0, w));
	}

	public void rotateY(float w) {
		axes = Object3D.mul(axes, Object3D.axis(1, w));
	}

	public void rotateZ(float w) {
		axes = Object3D.mul(axes, Object3D.axis(2, w));
	}

	public SimpleVector getDirection() {
		return new SimpleVector(axes[2], axes[5], axes[8]);
	}

	public void setFOV(float fov) {
		this.fov = fov;
	}
}
