/*
 * On a message whose what is 1, requests a garbage collection and then starts the cleanup screen's
 * next screen; any other message is ignored.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

final class CleanupHandler extends Handler{
	final CleanupScreen screen;
	
	CleanupHandler(CleanupScreen screen)
	{
		super();
		this.screen = screen; 
	}
	
	@Override
    public final void handleMessage(Message msg){
		if(msg.what == 1){
			// A collection is requested before startNextScreen runs.
			System.gc();
			CleanupScreen.startNextScreen(screen);
		}
	}
}
