/*
 * Reports whether test billing is on; the shown code always answers false.
 */
package com.bridero.speed.car;

/**
 * 计费设置.
 */
final class BillingSettings {
	/** 测试价格只在测试计费时使用; 发行版本始终为 false. */
	static boolean isTestMode() {
		return false;
	}
}
