// Stand-in for the billing SDK's result callback (see sdk.billing.Billing).
package sdk.billing.api;

public interface ValueListener {
	/** 2 or 4: paid; 3 or 5: failed or cancelled. */
	void onValue(int result);
}
