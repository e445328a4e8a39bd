/*
 * Holds one achievement's stage targets, per-stage reward pairs and texts, together with the
 * mutable progress and claim counters that AchievementManager fills in.
 */
package com.bridero.speed.car;

/**
 * 成就记录: 各阶段的目标, 奖励 {金币, 积分} 与文字.
 */
public final class Achievement {
	public final int[] thresholds;
	public final int[][] rewards;
	public final String[] valueTexts;
	public final String rewardImage;
	/** 当前进度. */
	public int progress;
	/** 已领取的阶段数. */
	public int levelCount;
	/** 最近领取的阶段. */
	public int stage;

	public Achievement(int[] thresholds, int[][] rewards, String[] valueTexts, String rewardImage) {
		this.thresholds = thresholds;
		this.rewards = rewards;
		this.valueTexts = valueTexts;
		this.rewardImage = rewardImage;
	}
}
