/*
 * Wraps one translucent blue triangle that must be attached to a car as a child and also added to
 * a world. While visible it spins a fixed step on each update, and its scale grows with the level.
 */
package com.bridero.speed.effect;

import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

/**
 * 玩家的护盾:罩住赛车的半透明旋转面片,氮气期间显示。等级越高罩得越大。
 */
public final class ShieldEffect {
	private final Object3D shell = new Object3D(2);

	public ShieldEffect() {
		SimpleVector a = new SimpleVector(-2.5f, 0.2f, 0), b = new SimpleVector(2.5f, 0.2f, 0);
		SimpleVector top = new SimpleVector(0, -2.5f, 0);
		shell.addTriangle(a, 0, 1, top, 0.5f, 0, b, 1, 1);
		shell.setCulling(false);
		shell.setTransparency(100);
		shell.setAdditionalColor(new RGBColor(80, 160, 255));
		shell.build();
		shell.setVisibility(false);
	}

	public void attach(Object3D car) {
		// As a child, the shell follows the car's movement and rotation; it must still be added to
		// a world separately to be drawn.
		car.addChild(shell);
	}

	public void addToWorld(World world) {
		world.addObject(shell);
	}

	public void show() {
		shell.setVisibility(true);
	}

	public void hide() {
		shell.setVisibility(false);
	}

	public void update() {
		if (shell.getVisibility()) {
			// Turns 0.1 rad per call whatever the elapsed time, so the spin speed follows the
			// frame rate.
			shell.rotateY(0.1f);
		}
	}

	public void setLevel(int level) {
		// Level 0 gives scale 1.0 and level 3 gives 1.6.
		shell.setScale(1.0f + 0.2f * level);
	}
}
