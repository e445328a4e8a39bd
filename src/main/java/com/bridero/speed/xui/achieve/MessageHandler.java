/*
 * Plays owner's soundName once, but only when a message's payload equals an Integer holding
 * owner's tickCounter at the moment the message is handled.
 */
package com.bridero.speed.xui.achieve;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.core.SoundManager;

final class MessageHandler extends Handler {
	final CarScreen owner;

	MessageHandler(CarScreen carscreen) {
		super();
		owner = carscreen;
	}

	@Override
	public final void handleMessage(Message message) {
		Integer.parseInt(message.obj.toString());
		if (message.obj.equals(new Integer(owner.tickCounter)))
			SoundManager.getInstance().playSoundOnce(owner.soundName);
	}
}
