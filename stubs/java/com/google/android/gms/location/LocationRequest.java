// Stand-in for Google Play services (not available as a plain jar): only the members this app
// calls. Location is handed on to the platform LocationManager.
// The platform has no fastest interval, so that one is not kept.
package com.google.android.gms.location;

public class LocationRequest {

	long interval = 0;
	float smallest_displacement = 0;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallest_displacement = meters;
		return this;
	}
}
