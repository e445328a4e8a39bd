/*
 * Sends debug messages to Logcat under the tag D.
 */
package speedbase.android.realbotou.com;

import android.util.Log;

/**
 * Debug log.
 */
public class DebugLog {
	public static void log(String msg) {
		Log.d("D", msg);
	}
}
