// Stand-in for the carrier billing SDK, which is not available: nothing is charged, and every
// payment answers unpaid (3) at once unless a test has set the next answer.
package sdk.billing;

import android.app.Activity;

import sdk.billing.api.ValueListener;

public final class Billing {
	/** Failure code; 2 and 4 mean paid. */
	public static final int UNPAID = 3;

	private static int nextResult = UNPAID;

	private Billing() {
	}

	public static void init(Activity activity) {
	}

	/** Starts the payment of a code; the callback gets the result before this returns. */
	public static void pay(int code, ValueListener callback) {
		int result = nextResult;
		nextResult = UNPAID;
		callback.onValue(result);
	}

	/** For tests only: the answer to the next payment. */
	public static void setNextResult(int result) {
		nextResult = result;
	}
}
