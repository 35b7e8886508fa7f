// Stand-in for the Unity Ads SDK (not available as a plain jar): only the members this app calls.
// initialize fills the placement: isReady() turns true and onUnityAdsReady arrives on the main
// looper. show() draws nothing: isReady() turns false, onUnityAdsStart then onUnityAdsFinish
// arrive on the main looper, and the next video is ready REFILL_DELAY_MS later (main looper
// time), as the SDK fetches one again by itself. There is one placement, so isReady ignores its
// argument.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

	public enum FinishState {
		COMPLETED
	}

	public enum UnityAdsError {
		INTERNAL_ERROR
	}

	/** The placement reported in the callbacks of a fill. */
	private static final String PLACEMENT = "video";
	private static final long REFILL_DELAY_MS = 1000;

	private static IUnityAdsListener listener;
	private static boolean ready = false;

	public static void initialize(Activity activity, String game_id, IUnityAdsListener _listener) {
		listener = _listener;
		ready = false;
		new Handler(Looper.getMainLooper()).post(UnityAds::fill);
	}

	public static boolean isReady() {
		return ready;
	}

	public static boolean isReady(String placement_id) {
		return ready;
	}

	public static void show(Activity activity, String placement_id) {
		ready = false;
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> {
			listener.onUnityAdsStart(placement_id);
			listener.onUnityAdsFinish(placement_id, FinishState.COMPLETED);
		});
		main.postDelayed(UnityAds::fill, REFILL_DELAY_MS);
	}

	private static void fill() {
		ready = true;
		listener.onUnityAdsReady(PLACEMENT);
	}
}
