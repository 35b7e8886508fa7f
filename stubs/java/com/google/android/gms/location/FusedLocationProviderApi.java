// Stand-in for Google Play services (not available as a plain jar): only the members this app
// calls. Location is handed on to the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
	Location getLastLocation(GoogleApiClient client);
	void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
