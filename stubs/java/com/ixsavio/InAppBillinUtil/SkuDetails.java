// Stand-in for the Google Play billing service (not available here): only the members this app
// calls. It answers unpaid: setup succeeds, the inventory holds no purchase, and every purchase
// or consumption fails.
// The details of a product; the inventory gives none.
package com.ixsavio.InAppBillinUtil;

public class SkuDetails {

	private final String price;

	public SkuDetails(String _price) {
		price = _price;
	}

	public String getPrice() {
		return price;
	}
}
