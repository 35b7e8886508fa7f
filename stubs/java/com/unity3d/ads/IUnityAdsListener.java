// Stand-in for the Unity Ads SDK (not available as a plain jar): only the members this app calls.
// The callbacks UnityAds reports to the listener given to initialize.
package com.unity3d.ads;

public interface IUnityAdsListener {
	void onUnityAdsReady(String placement_id);
	void onUnityAdsStart(String placement_id);
	void onUnityAdsFinish(String placement_id, UnityAds.FinishState result);
	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
