/*
 * Maps billing value callbacks to the main menu login state: 2 and 4 mean logged in, 3 and 5 mean
 * not, and other values leave it unchanged. onLoginResult runs after every value.
 */
package com.raldador.race_mm2.app;

import sdk.billing.api.ValueListener;

final class MainMenuListener implements ValueListener 
{
	
	final MainMenuScreen screen;

	MainMenuListener(MainMenuScreen screen)
	{
		this.screen = screen;
	}

 @Override
 final public void onValue(final int idx){
	switch(idx){
	case 2: 
	case 4: 
		screen.setLoginState(true);break;
	case 3: 
		screen.setLoginState(false);break;
	case 5: 
		screen.setLoginState(false);break;
	default:
		break;
	}
	screen.onLoginResult();
}

}
