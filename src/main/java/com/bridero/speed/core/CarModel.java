/*
 * Holds the body, wheel and shadow meshes of a car; code in the same package fills the fields, and
 * the getters only return them.
 */
package com.bridero.speed.core;

import com.threed.jpct.Object3D;

/**
 * 车辆配置
 * 
 *
 */
public final class CarModel {

	/**
	 * Set by AssetLoader from model groups. A getter returns null if its group was not found.
	 */
	Object3D body;
	Object3D frontWheel;
	Object3D rearWheel;
	Object3D shadow;

	public final Object3D getBody() {

		return body;
	}

	public final Object3D getFrontWheel() {

		return frontWheel;
	}

	public final Object3D getRearWheel() {

		return rearWheel;
	}

	public final Object3D getShadow() {

		return shadow;
	}

}
