/*
 * Starts the sound manager and loads assets on a background thread, then removes the main menu
 * loading dialog in onPostExecute, which runs on the UI thread.
 */
package com.raldador.race_mm2.app;

import android.os.AsyncTask;

import com.bridero.speed.core.AssetLoader;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;

final class MainMenuLoadTask extends AsyncTask
{
	
	final MainMenuScreen screen;

	MainMenuLoadTask(MainMenuScreen screen)
	{
		this.screen = screen;
	}


	@Override
	protected final Object doInBackground(Object... params) 
	{
				SoundManager.getInstance().init(Utils.getAppContext());
        
				// The listener is set before load() so that the screen receives the loader's
				// callbacks during loading.
				AssetLoader.getInstance().setListener(screen); 
				AssetLoader.getInstance().load();

			
		return null;
	}
	
	  @Override
	  protected final void onPostExecute(Object result) 
	  {
		screen.removeLoadingDlg();
	  }

	

}
