/*
 * Loads each car's OBJ model and texture, builds a textured shadow quad for it, and stores the
 * parts as a CarModel that is read back by index through one shared loader. load() walks
 * LevelManager's car profiles in order and reports progress to an optional listener, from 0 to
 * 100, as each car finishes. A texture is registered in jPCT's TextureManager only if it is not
 * already there, so repeated loads reuse the textures.
 */
package com.bridero.speed.core;

import com.bridero.speed.car.CarSpec;
import com.bridero.speed.car.LevelManager;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.util.ArrayList;

/**
 * 资源加载器
 *
 */
public final class AssetLoader {

	private static AssetLoader instance = null;
	/**
	 * Filled in carProfiles order, so getCar(n) returns the model for profile n. Each load() call
	 * appends again.
	 */
	private ArrayList models = new ArrayList();

	private ProgressListener listener;
	private int progress = 0;

	private AssetLoader() {

	}

	public static AssetLoader getInstance() {

		if (instance == null)
			instance = new AssetLoader();

		return instance;
	}

	public final CarModel getCar(int index) {

		return (CarModel) this.models.get(index);

	}

	/**
	 * Must be set before load() to receive its progress callbacks.
	 */
	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * 加载资源
	 */
	public final void load() {
		progress = 0;

		if (listener != null) {
			listener.onProgress(progress);
		}

		// 加载汽车阴影纹理
		TextureManager texMgr = TextureManager.getInstance();

		if (!texMgr.containsTexture("CarViewShadow"))
			texMgr.addTexture("CarViewShadow",
					new Texture(Utils.openRawResource("car_shadow"), true));

		ArrayList carProfiles = LevelManager.getInstance().carProfiles;
		for (int cm = 0; cm < carProfiles.size(); cm++) {

			CarSpec carProfile = (CarSpec) carProfiles.get(cm);

			String stripTexture = carProfile.texturePath;

			float scale = 1.0F;

			// Per-index scale passed to the OBJ loader. Profiles at index 7 or above keep 1.0.
			switch (cm) {
			case 0:
				scale = 1.0f;
				break;
			case 1:
				scale = 1.05f;
				break;
			case 2:
				scale = 1.06f;
				break;
			case 3:
				scale = 1.0f;
				break;
			case 4:
				scale = 1.07f;
				break;
			case 5:
				scale = 1.0f;
				break;
			case 6:
				scale = 1.12f;
				break;
			default:
				break;
			}

			Object3D car[] = Loader.loadOBJ(
					Utils.openRawResource(carProfile.modelPath), null, scale);

			// Keyed by the texture path, so cars that share a strip texture load it only once.
			if (!texMgr.containsTexture(stripTexture)) {
				Texture texture = new Texture(
						Utils.openRawResource(stripTexture));

				texture.enable4bpp(true);
				texMgr.addTexture(stripTexture, texture);
			}

			for (int i = 0; i < car.length; i++) {
				car[i].setTexture(stripTexture);

				car[i].strip();
				car[i].build();
			}

			// 车辆阴影平面的四个角
			SimpleVector corner1 = new SimpleVector(-2.2F, 0.0F, 3.4F);
			// The corners span 4.4 by 6.8 units on the y = 0 plane. Both triangles use corner4 and
			// corner2, and their UVs stretch the whole shadow texture over the rectangle.
			SimpleVector corner2 = new SimpleVector(-2.2F, 0.0F, -3.4F);
			SimpleVector corner3 = new SimpleVector(2.2F, 0.0F, -3.4F);
			SimpleVector corner4 = new SimpleVector(2.2F, 0.0F, 3.4F);

			Object3D p = new Object3D(2);

			p.addTriangle(corner4, 1.0F, 0.0F, corner1, 0.0F, 0.0F, corner2,
					0.0F, 1.0F);

			p.addTriangle(corner4, 1.0F, 0.0F, corner2, 0.0F, 1.0F, corner3,
					1.0F, 1.0F);

			p.setTexture("CarViewShadow");
			p.setTransparency(255);
			p.build();

			// 装载车型数据
			CarModel carModel = new CarModel();
			// Parts are matched by lowercase name prefix. A part with no matching group stays null
			// in the model.
			for (int i = 0; i < car.length; i++) {
				String carGroupName = car[i].getName().toLowerCase();
				if (carGroupName.startsWith("car_body")) {
					carModel.body = car[i];
				} else if (carGroupName.startsWith("car_wheel_front")) {
					carModel.frontWheel = car[i];
				} else if (carGroupName.startsWith("car_wheel_rear")) {
					carModel.rearWheel = car[i];
				}
			}

			carModel.shadow = p;
			models.add(carModel);

			// Integer step: with 7 profiles each car adds 14, reaching 98, so the value is set to
			// 100 after the loop. With no profiles the loop body never runs, so this division is
			// never reached.
			this.progress += (100 / carProfiles.size());
			if (listener != null) {
				listener.onProgress(progress);
			}
		}

		texMgr.compress();

		progress = 100;

		if (listener != null) {
			listener.onProgress(progress);
		}

		System.gc();
	}

}
