package com.bridero.speed.core;

/**
 * 比赛中的赛车, 由其 DriverProfile 的氮气进度通知.
 */
public interface RaceObject {
	/** 氮气进度已满: 发动氮气. */
	void onNosCharged();
}
