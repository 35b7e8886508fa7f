// Stand-in for the AdMob SDK (not available as a plain jar): only the members this app calls.
// The callbacks an InterstitialAd reports; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClicked() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int error_code) {
	}
}
