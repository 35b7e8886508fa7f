// Stand-in for the AdColony SDK (not available as a plain jar): only the members this app calls.
// show() draws nothing: onOpened then onClosed arrive on the main looper, through the listener
// of the request that filled this interstitial.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {

	private final AdColonyInterstitialListener listener;

	AdColonyInterstitial(AdColonyInterstitialListener _listener) {
		listener = _listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onOpened(this);
			listener.onClosed(this);
		});
	}
}
