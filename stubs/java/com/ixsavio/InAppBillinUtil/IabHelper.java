// Stand-in for the Google Play billing service (not available here): only the members this app
// calls. It answers unpaid: setup succeeds, the inventory holds no purchase, and every purchase
// or consumption fails.
// Every answer arrives on the main looper. The key is ignored.
package com.ixsavio.InAppBillinUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

	/** The billing service's own code for "billing unavailable". */
	static final int BILLING_UNAVAILABLE = 3;
	static final String UNAVAILABLE_MESSAGE = "Billing service unavailable here";

	public static class IabAsyncInProgressException extends Exception {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String key) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		post(() -> listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful.")));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		post(() -> listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), new Inventory()));
	}

	public void queryInventoryAsync(boolean query_sku_details, List<String> item_skus, List<String> subs_skus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(listener);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int request_code,
			OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
		post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE), null));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		post(() -> listener.onConsumeFinished(purchase, new IabResult(BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE)));
	}

	/** No purchase flow ever starts an activity, so no result is ever the helper's. */
	public boolean handleActivityResult(int request_code, int result_code, Intent data) {
		return false;
	}

	public void disposeWhenFinished() {
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
