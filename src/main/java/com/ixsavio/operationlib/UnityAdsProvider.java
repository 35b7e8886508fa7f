/*
 * Drives Unity Ads through a string state machine: init sets "void", request moves it to
 * "loading", step promotes it to "ready" once the SDK reports an ad available, launch moves it to
 * "pause_before", and display or immediate_display shows the "video" placement and sets
 * "showing_ad". The shared "wait_between_ad" timer spaces ads after the first one, and is_active
 * reports the last two states.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.ixsavio.utils.Chrono;
import com.unity3d.ads.UnityAds;

class UnityAdsProvider extends AdProvider {

	String game_id;
	UnityAdsListener unityAdsListener;

	UnityAdsProvider(AdMachine am, String id, int _regular_ratio, String _game_id) {
		super(am, id, _regular_ratio);
		
		game_id = _game_id;
	}

	@Override
	public boolean init() {
		
		set_state("void");
		unityAdsListener = new UnityAdsListener(this);
		UnityAds.initialize(ad_machine.mother, game_id, unityAdsListener);
		return true;
	}

	@Override
	public
	boolean request() {
		
		boolean out = false;

		if (Params.enable_unity) {
			set_state("loading");
			out = true;
		}

		return out;
	}
	
	@Override
	public
	boolean immediate_display() {
		
		boolean displayed = false;

		if (UnityAds.isReady("video")) {
			set_state("showing_ad");
			Chrono.get("wait_between_ad").reset();
			ad_machine.first_ad_showed = true;
			// Unlike display(), this needs no prior state and shows the ad whenever it is ready.
			UnityAds.show(ad_machine.mother, "video");
			displayed = true;
		} 
		
		return displayed;
	}

	@Override
	public
	boolean display() {

		boolean out = false;
		
		if(Params.enable_unity) {
			
			if (check_state("pause_before")) {

				if (UnityAds.isReady("video")) {
					set_state("showing_ad");
					Chrono.get("wait_between_ad").reset();
					ad_machine.first_ad_showed = true;
					UnityAds.show(ad_machine.mother, "video");
					out = true;
				} else {
					GenericOperationView.the_view
							.send_to_server("unity ad error, not ready");
				}

			}
			
		}
		else out = true;
		
		return out;
	}

	@Override
	public
	boolean launch() {
		
		if(ad_machine.free_of_ad() && Params.enable_unity && ad_machine.ad_authorized()) {
			if(unityAdsListener == null) {
				Log.i("ad", "error unity_interstitial is null");
			}
			else {
				// launch unity ad
	        	if(ad_machine.first_ad_showed && Chrono.get("wait_between_ad").elapsed() < Params.get_minimum_time_between_ad()) 
	        		; // do nothing just yet
	        	else {
	        		if (check_state("ready") && 
	        				UnityAds.isReady()) {
	        			
	        			set_state("pause_before");

	        			Chrono.get("wait_between_ad").reset();
	        			
	        			// Only the very first ad is shown right away; later ones stay in
	        			// "pause_before" until display() is called from elsewhere.
	        			if(!ad_machine.first_ad_showed) display();
	        		}
	        	}
			}
		}
        
		// Always returns false, whatever happened above.
		return false;
	}

	@Override
	public
	void on_destroy() {

	}

	@Override
	public boolean is_active() {
		return (check_state("pause_before") || check_state("showing_ad"));
	}

	@Override
	public boolean step() {

		super.step();
		
		if (check_state("loading")) {

			if ( UnityAds.isReady() ) {
				set_state("ready");
			}
		}
		
		return true;
	}

	
}
