// Stand-in for the Facebook SDK (not available as a plain jar): only the members this app calls.
// No sharing happens: sharing is an outside service that is not rebuilt.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}
