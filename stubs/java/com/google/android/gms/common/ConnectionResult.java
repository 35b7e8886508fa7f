// Stand-in for Google Play services (not available as a plain jar): only the members this app
// calls. Location is handed on to the platform LocationManager.
// The connection never fails, so no result is ever built.
package com.google.android.gms.common;

public class ConnectionResult {

	private ConnectionResult() {
	}
}
