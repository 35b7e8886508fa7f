// Stand-in for the MoPub SDK (not available as a plain jar): only the members this app calls.
// load() fills: isReady() turns true and onInterstitialLoaded arrives on the main looper. show()
// draws nothing: isReady() turns false, then onInterstitialShown and onInterstitialDismissed
// arrive on the main looper. After destroy() no callback arrives.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode error_code);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener listener;
	private boolean ready = false;

	public MoPubInterstitial(Activity activity, String ad_unit_id) {
	}

	public void setInterstitialAdListener(InterstitialAdListener _listener) {
		listener = _listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null)
				return;
			ready = true;
			listener.onInterstitialLoaded(this);
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null)
				return;
			listener.onInterstitialShown(this);
			listener.onInterstitialDismissed(this);
		});
	}

	public void destroy() {
		ready = false;
		listener = null;
	}
}
