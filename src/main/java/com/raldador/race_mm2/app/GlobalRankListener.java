/*
 * Turns billing value callbacks into rank activation results: 2 and 4 succeed, 3 and 5 fail, and
 * other values report nothing. The busy state is cleared after every value.
 */
package com.raldador.race_mm2.app;

import sdk.billing.api.ValueListener;

final class GlobalRankListener implements ValueListener 
{
	
	final GlobalRankScreen screen;

	GlobalRankListener(GlobalRankScreen screen)
	{
		this.screen = screen;
	}

	@Override
	final public void onValue(int i){
		switch(i){
		case 2: 
		case 4: 
			GlobalRankScreen.onActivationResult(screen, true);break;
		case 3: 
			GlobalRankScreen.onActivationResult(screen, false);break;
		case 5: 
			GlobalRankScreen.onActivationResult(screen, false);break;
		default:
			break;
		}
		
		GlobalRankScreen.clearBusy(screen);
	}
	
	  

}
