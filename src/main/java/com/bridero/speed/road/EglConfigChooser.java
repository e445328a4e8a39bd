/*
 * Asks EGL for one RGB565 config with a 16-bit depth buffer. If that call fails or matches
 * nothing, it repeats the query with no constraints and returns whatever the first slot holds.
 */
package com.bridero.speed.road;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 选择带16位深度缓冲的RGB配置,没有时取任意可用配置。
 */
final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	EglConfigChooser(GameView3D view) {
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		int[] attributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
		if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
			// A list that holds only EGL_NONE sets no requirements, so any config the display
			// offers qualifies.
			egl.eglChooseConfig(display, new int[] { EGL10.EGL_NONE }, configs, 1, count);
		}
		return configs[0];
	}
}
