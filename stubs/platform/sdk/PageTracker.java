// Stand-in for the platform's page-tracking SDK, which is not available: it records nothing.
package platform.sdk;

import android.app.Activity;

public final class PageTracker {
	private PageTracker() {
	}

	public static void start(Activity activity) {
	}
}
