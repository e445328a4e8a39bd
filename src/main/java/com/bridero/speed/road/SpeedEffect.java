/*
 * Shows a two-frame full-screen overlay on a jPCT FrameBuffer: the constructor loads both textures
 * and sizes the overlay, start resets it to the first frame, each draw call advances the animation
 * by elapsed time and blits the current frame, and stop hides it.
 */
package com.bridero.speed.road;

import com.bridero.speed.core.Utils;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

public final class SpeedEffect {
	private boolean active = false;
	private int frame = 0;
	private String[] frameNames = { "SCREEN_SPEED_01", "SCREEN_SPEED_02" };
	private float elapsed = 0.0F;
	private Texture texture;
	private int posX;
	private int posY;
	private int width;
	private int height;
	
	public SpeedEffect() {
		TextureManager textureManager = TextureManager.getInstance();
		if (!textureManager.containsTexture("SCREEN_SPEED_01")) {
			Texture texture = new Texture(Utils.openRawResource("effect_speed_01.png"), true);
			texture.enable4bpp(true);
			textureManager.addTexture("SCREEN_SPEED_01", texture);
		}
		if (!textureManager.containsTexture("SCREEN_SPEED_02")) {
			Texture texture = new Texture(Utils.openRawResource("effect_speed_02.png"), true);
			texture.enable4bpp(true);
			textureManager.addTexture("SCREEN_SPEED_02", texture);
		}
		// Sizes are scaled from an 800×480 layout, and 256×3.125 and 128×3.75 equal 800 and 480,
		// so the overlay covers the whole screen, e.g. a 1280-pixel-wide screen gives a width of
		// 1280.
		float scaleX = Utils.getScreenWidth() / 800.0F;
		float scaleY = Utils.getScreenHeight() / 480.0F;
		int x = 0;
		int y = 0;
		
		posX = Math.round(x * scaleX);
		posY = Math.round(y * scaleY);
		width = Math.round(256 * 3.125F * scaleX);
		height = Math.round(128 * 3.75F * scaleY);
	}
	
	public final void start() {
		active = true;
		elapsed = 0.0F;
		frame = 0;
		texture = TextureManager.getInstance().getTexture(frameNames[frame % 2]);
	}
	
	public final void draw(FrameBuffer surface, float deltaTime) {
		if (active) {
			elapsed += deltaTime;
			// Once 0.05 seconds have built up, the frame switches and elapsed restarts at zero,
			// discarding any leftover time.
			if (elapsed >= 0.05F) {
				elapsed = 0.0F;
				frame += 1;
				texture = TextureManager.getInstance().getTexture(frameNames[frame % 2]);
			}
			// The 256×128 source region is stretched to the computed screen size.
			surface.blit(texture, 0, 0, posX, posY, 256, 128, width, height, 255, false);
		}
	}
	
	public final void stop() {
		active = false;
	}
}
