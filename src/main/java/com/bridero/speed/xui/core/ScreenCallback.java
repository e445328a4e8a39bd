package com.bridero.speed.xui.core;

/**
 * 游戏Screen回调接口
 */
public interface ScreenCallback {
	//界面准备就绪时回调
	void onReady();
	//发送事件
	void sendEvent(int eventAction);
}
