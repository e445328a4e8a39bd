/*
 * Wraps one mutable int value from the career statistics.
 */
package com.bridero.speed.car;

/**
 * 生涯统计项.
 */
public final class CarInfo {
	public int value;

	public CarInfo(int value) {
		this.value = value;
	}
}
