// Stand-in for the Google Play billing service (not available here): only the members this app
// calls. It answers unpaid: setup succeeds, the inventory holds no purchase, and every purchase
// or consumption fails.
// The inventory holds no purchase and no product details, so the app keeps its default prices.
package com.ixsavio.InAppBillinUtil;

public class Inventory {

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
