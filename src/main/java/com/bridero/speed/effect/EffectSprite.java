/*
 * Shows a camera-facing textured quad that can play a one-off scale tween, or run for a sprite
 * sheet's length, and then hide itself. play sets the tween state and shows the quad, update
 * advances it each frame, and stop marks it idle and hidden once time reaches duration.
 */
package com.bridero.speed.effect;

import com.bridero.speed.core.Utils;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

/**
 * 面向镜头的特效面片,挂在赛车上。trigger播放一遍贴图集动画;play在duration秒内把缩放从from缓动到to;
 * 两者结束后隐藏。贴图以文件名登记在TextureManager中。
 */
public class EffectSprite extends Object3D {
	private static final float FRAME_TIME = 0.06f;// 贴图集每帧时长
	private int frames = 1;
	private float time = -1.0f;// <0表示未在播放
	private float duration;
	private float fromScale, toScale;
	private int ease;

	public EffectSprite(float width, float height, float x, float y, float z) {
		super(2);
		float w = width / 2.0f, h = height / 2.0f;
		SimpleVector a = new SimpleVector(-w, -h, 0), b = new SimpleVector(w, -h, 0);
		SimpleVector c = new SimpleVector(w, h, 0), d = new SimpleVector(-w, h, 0);
		// The two triangles share corners a and c to cover the quad, with texture coordinates
		// running from 0 to 1 across it.
		addTriangle(a, 0, 0, d, 0, 1, c, 1, 1);
		addTriangle(a, 0, 0, c, 1, 1, b, 1, 0);
		setBillboarding(true);
		setTransparency(255);
		build();
		translate(x, y, z);
		setVisibility(false);
	}

	public final void loadTexture(String name) {
		loadTexture(name, 1, 1);
	}

	// cols×rows的贴图集
	public final void loadTexture(String name, int cols, int rows) {
		TextureManager textures = TextureManager.getInstance();
		// A texture already registered under this name is reused, so several sprites can share one
		// load.
		if (!textures.containsTexture(name)) {
			textures.addTexture(name, new Texture(Utils.openRawResource(name), true));
		}
		setTexture(name);
		frames = cols * rows;
	}

	public final void play(float from, float to, float duration, int ease) {
		fromScale = from;
		toScale = to;
		this.duration = duration;
		this.ease = ease;
		time = 0.0f;
		setScale(from);
		setVisibility(true);
	}

	public final void trigger() {
		// Lasts one frame time per sheet cell: a 4×2 sheet gives 8 × 0.06 = 0.48 seconds.
		play(1.0f, 1.0f, frames * FRAME_TIME, 0);
	}

	public final void show() {
		// The quad becomes visible without starting time, so update never hides it.
		setVisibility(true);
	}

	public final void stop() {
		time = -1.0f;
		setVisibility(false);
	}

	public final void update(float dt) {
		if (time < 0.0f) {
			return;
		}
		time += dt;
		// A duration of 0 stops on the first update, so time / duration is never computed with it;
		// below duration the fraction stays under 1.
		if (time >= duration) {
			stop();
		} else {
			setScale(fromScale + (toScale - fromScale) * Utils.applyEasing(time / duration, ease, 0.0f));
		}
	}
}
