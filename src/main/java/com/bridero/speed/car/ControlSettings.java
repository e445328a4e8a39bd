/*
 * Keeps three control and camera choices in a lazily made singleton backed by the default shared
 * preferences. load() must be called to read the stored values; until then the fields hold their
 * defaults 1, 0 and 1. Each setter updates its field and queues the write with apply(), so reads
 * see the new value at once.
 */
package com.bridero.speed.car;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bridero.speed.core.Utils;

/**
 * 操作与镜头设置, 每次修改立即保存.
 */
public final class ControlSettings {
	private static ControlSettings instance = null;

	/** 1 触屏按键, 2 重力感应. */
	private int controlMode = 1;
	/** 单人赛镜头: 0 车尾视角, 1 驾驶员视角. */
	private int viewMode = 0;
	/** 金币赛镜头: 1 近距离, 2 远距离 (即镜头预设 1/2). */
	private int cameraDistance = 1;

	public static ControlSettings getInstance() {
		if (instance == null) {
			instance = new ControlSettings();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		// Utils.getActivity() must already provide a Context when this runs.
		return PreferenceManager.getDefaultSharedPreferences(Utils.getActivity());
	}

	public final void load() {
		SharedPreferences pref = prefs();
		controlMode = pref.getInt("control_mode", 1);
		viewMode = pref.getInt("control_view_mode", 0);
		cameraDistance = pref.getInt("control_camera_distance", 1);
	}

	public final int getControlMode() {
		return controlMode;
	}

	public final void setControlMode(int mode) {
		controlMode = mode;
		prefs().edit().putInt("control_mode", mode).apply();
	}

	public final int getViewMode() {
		return viewMode;
	}

	public final void setViewMode(int mode) {
		viewMode = mode;
		prefs().edit().putInt("control_view_mode", mode).apply();
	}

	public final int getCameraDistance() {
		return cameraDistance;
	}

	public final void setCameraDistance(int distance) {
		cameraDistance = distance;
		prefs().edit().putInt("control_camera_distance", distance).apply();
	}

	/** 金币赛只切换距离, 始终用车尾视角. */
	public final int getCameraModeMulti() {
		// Returns 0 whatever viewMode or cameraDistance hold.
		return 0;
	}

	/** 普通比赛用镜头预设 0. */
	public final int getCameraPreset() {
		return 0;
	}
}
