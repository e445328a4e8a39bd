package com.bridero.speed.car;

/**
 * 比赛状态.
 */
public final class RaceStatus {
	/** 名次, 0 为第一名. */
	public int place;
}
