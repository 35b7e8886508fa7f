// Stand-in for the AdColony SDK (not available as a plain jar): only the members this app calls.
// The callbacks of an interstitial request; all but onRequestFilled do nothing unless overridden.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {

	public abstract void onRequestFilled(AdColonyInterstitial ad);

	public void onClicked(AdColonyInterstitial ad) {
	}

	public void onClosed(AdColonyInterstitial ad) {
	}

	public void onExpiring(AdColonyInterstitial ad) {
	}

	public void onLeftApplication(AdColonyInterstitial ad) {
	}

	public void onOpened(AdColonyInterstitial ad) {
	}
}
