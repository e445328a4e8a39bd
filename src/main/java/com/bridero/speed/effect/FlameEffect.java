/*
 * Builds one orange triangle behind a car body that starts hidden and, while shown, flickers by
 * being rescaled at random on each update.
 */
package com.bridero.speed.effect;

import com.bridero.speed.core.Utils;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;

/**
 * 尾焰:挂在车身尾部的橙色面片,显示时随机闪动。
 */
public final class FlameEffect extends Object3D {
	public FlameEffect(int carId) {
		super(2);
		SimpleVector a = new SimpleVector(-0.3f, 0, 0), b = new SimpleVector(0.3f, 0, 0);
		SimpleVector tip = new SimpleVector(0, 0, -1.2f);
		// The base spans x from -0.3 to 0.3 and the tip points 1.2 units back along -z, so the
		// flame trails the car.
		addTriangle(a, 0, 0, tip, 0.5f, 1, b, 1, 0);
		setCulling(false);
		setAdditionalColor(new RGBColor(255, 140, 0));
		build();
		// 车尾,略高于路面
		translate(0, -0.4f, -2.2f);
		setVisibility(false);
	}

	public void show() {
		setVisibility(true);
	}

	public void hide() {
		setVisibility(false);
	}

	public void update(float dt) {
		if (getVisibility()) {
			// Rescaled on every call while visible, so each frame's size falls between 0.8 and 1.2
			// times the built size.
			setScale(Utils.randomFloat(0.8f, 1.2f));
		}
	}
}
