/*
 * Holds one level's unlocked flag, which starts true, and its owning profile.
 */
package com.bridero.speed.car;

/**
 * 关卡状态
 * 
 */
public final class LevelState {

	public LevelState(PlayerProfile profile) {
		unlocked = true;
		this.profile = profile;
	}

	/** 是否解锁. */
	public boolean unlocked;

	final PlayerProfile profile;
}
