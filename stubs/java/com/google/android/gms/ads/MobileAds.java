// Stand-in for the AdMob SDK (not available as a plain jar): only the members this app calls.
// Nothing needs setting up, since no ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String app_id) {
	}
}
