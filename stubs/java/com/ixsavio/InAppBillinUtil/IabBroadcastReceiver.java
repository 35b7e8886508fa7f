// Stand-in for the Google Play billing service (not available here): only the members this app
// calls. It answers unpaid: setup succeeds, the inventory holds no purchase, and every purchase
// or consumption fails.
// Tells its listener of each purchases-updated broadcast it receives.
package com.ixsavio.InAppBillinUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener _listener) {
		listener = _listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.receivedBroadcast();
	}
}
