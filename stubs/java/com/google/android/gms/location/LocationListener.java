// Stand-in for Google Play services (not available as a plain jar): only the members this app
// calls. Location is handed on to the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
