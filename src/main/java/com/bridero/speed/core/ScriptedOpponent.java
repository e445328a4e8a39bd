/*
 * Marks a DriverProfile as scripted and otherwise keeps the no-argument defaults.
 */
package com.bridero.speed.core;

/**
 * 按脚本行驶的对手.
 */
public class ScriptedOpponent extends DriverProfile {
	public ScriptedOpponent() {
		this.scripted = true;
	}
}
