/*
 * Turns messages whose what is 1, 2 or 3 into calls to GameScreen.grantPurchasedItem for the
 * screen given at construction. They run on the thread whose Looper the no-argument Handler
 * constructor bound.
 */
package com.raldador.race_mm2.app;

import android.os.Handler;
import android.os.Message;

final class PurchasedItemHandler extends Handler{
	final GameScreen screen;
	
	PurchasedItemHandler(GameScreen screen)
	{
		super();
		this.screen = screen; 
		
	}
	
	@Override
    public final void handleMessage(Message msg) 
    {	
		// Each of what 1 to 3 passes a name, the same what value and a number to grantPurchasedItem.
		// Other values are ignored.
		if(msg.what == 1){
			GameScreen.grantPurchasedItem(screen, "极速飞驰", msg.what, 6);
		}
		else if(msg.what == 2){
			GameScreen.grantPurchasedItem(screen, "爆裂飞弹", msg.what, 10);
		}
		else if(msg.what == 3){
			GameScreen.grantPurchasedItem(screen, "雷霆万击", msg.what, 8);
		}
	}
}
