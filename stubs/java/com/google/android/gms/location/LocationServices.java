// Stand-in for Google Play services (not available as a plain jar): only the members this app
// calls. Location is handed on to the platform LocationManager.
// getLastLocation gives the last known network fix, else the last GPS fix. requestLocationUpdates
// registers a platform listener for network fixes on the main looper and forwards them while the
// client is connected; a new request for the same listener replaces the old one, and a platform
// listener that gets a fix after its client disconnected unregisters itself. Without the location
// permission there is no fix and no update.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

		/** The platform listener registered for each listener of the app. */
		final HashMap<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

		@Override
		public Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = manager_of(client);
			try {
				Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (fix == null)
					fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				return fix;
			} catch (SecurityException e) {
				return null;
			}
		}

		@Override
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
			LocationManager manager = manager_of(client);
			android.location.LocationListener old = forwarders.remove(listener);
			if (old != null)
				manager.removeUpdates(old);
			android.location.LocationListener forwarder = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location fix) {
					if (client.isConnected())
						listener.onLocationChanged(fix);
					else {
						manager.removeUpdates(this);
						forwarders.remove(listener, this);
					}
				}
			};
			try {
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval,
						request.smallest_displacement, forwarder, Looper.getMainLooper());
				forwarders.put(listener, forwarder);
			} catch (SecurityException e) {
			}
		}
	};

	private static LocationManager manager_of(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
