// Stand-in for Google Play services (not available as a plain jar): only the members this app
// calls. Location is handed on to the platform LocationManager.
// An API a client is built with; the client serves location whatever it is given.
package com.google.android.gms.common.api;

public class Api {
}
