// Stand-in for Google Play services (not available as a plain jar): only the members this app
// calls. Location is handed on to the platform LocationManager.
// connect() always succeeds: the client turns connected and onConnected arrives on the main
// looper; on a client already connected or connecting it does nothing. disconnect() turns it not
// connected at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connection_hint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected = false;
	private boolean connecting = false;

	private GoogleApiClient(Context _context, ConnectionCallbacks _callbacks) {
		context = _context;
		callbacks = _callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			connecting = false;
			connected = true;
			if (callbacks != null)
				callbacks.onConnected(null);
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {

		private final Context context;
		private ConnectionCallbacks callbacks;

		public Builder(Context _context) {
			context = _context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks _callbacks) {
			callbacks = _callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
