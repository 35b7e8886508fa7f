// Stand-in for the AdColony SDK (not available as a plain jar): only the members this app calls.
// Every request fills: onRequestFilled arrives on the main looper with a fresh interstitial.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {

	public static void configure(Activity activity, String app_id, String... zone_ids) {
	}

	public static void requestInterstitial(String zone_id, AdColonyInterstitialListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(new AdColonyInterstitial(listener)));
	}
}
