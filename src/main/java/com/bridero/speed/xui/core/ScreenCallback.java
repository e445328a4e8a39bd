package com.bridero.speed.xui.core;

/**
 * 游戏Screen回调接口
 */
public interface ScreenCallback {
	//界面准备就绪时回调
	void onReady();
	//发送事件
	void sendEvent(int eventAction);

	//各界面以不同名字发送同一事件
	default void onEvent(int eventAction) { sendEvent(eventAction); }
	default void onAction(int eventAction) { sendEvent(eventAction); }
	default void notify(int eventAction) { sendEvent(eventAction); }
}
