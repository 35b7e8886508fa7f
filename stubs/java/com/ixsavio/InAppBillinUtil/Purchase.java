// Stand-in for the Google Play billing service (not available here): only the members this app
// calls. It answers unpaid: setup succeeds, the inventory holds no purchase, and every purchase
// or consumption fails.
// The stand-in never makes one: only test code builds a purchase to hand to the app's listeners.
package com.ixsavio.InAppBillinUtil;

public class Purchase {

	private final String sku;
	private final String developer_payload;

	public Purchase(String _sku, String _developer_payload) {
		sku = _sku;
		developer_payload = _developer_payload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developer_payload;
	}
}
