// Stand-in for the AdMob SDK (not available as a plain jar): only the members this app calls.
// A request carries nothing, since every load fills the same way.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
