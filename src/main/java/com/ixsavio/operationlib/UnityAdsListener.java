package com.ixsavio.operationlib;

import android.util.Log;

import com.ixsavio.utils.Chrono;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Unity Ads callbacks for one UnityAdsProvider. Readiness is polled by the provider in step(), so
 * only the end of an ad or an error changes its state here: both bring it back to void, which
 * lets AdMachine choose the next ad.
 */
class UnityAdsListener implements IUnityAdsListener {

	UnityAdsProvider provider;

	UnityAdsListener(UnityAdsProvider _provider) {
		provider = _provider;
	}

	@Override
	public void onUnityAdsReady(String placement_id) {
		Log.d("ad", "unity onUnityAdsReady " + placement_id);
	}

	@Override
	public void onUnityAdsStart(String placement_id) {
		Log.d("ad", "unity onUnityAdsStart " + placement_id);
	}

	@Override
	public void onUnityAdsFinish(String placement_id, UnityAds.FinishState result) {
		Log.d("ad", "unity onUnityAdsFinish " + placement_id + " " + result);
		// The gap before the next ad counts from the end of this one.
		Chrono.get("wait_between_ad").reset();
		provider.set_state("void");
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		Log.d("ad", "unity onUnityAdsError " + error + " " + message);
		provider.set_state("void");
	}
}
