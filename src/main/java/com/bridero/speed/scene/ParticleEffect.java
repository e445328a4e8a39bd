/*
 * Supplies a shared texture-name array that has no entries.
 */
package com.bridero.speed.scene;

/**
 * 粒子特效需预载的纹理。赛道上没有粒子特效,列表为空。
 */
public final class ParticleEffect {
	public static final String[] textures = {};
}
