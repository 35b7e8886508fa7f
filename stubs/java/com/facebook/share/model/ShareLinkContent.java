// Stand-in for the Facebook SDK (not available as a plain jar): only the members this app calls.
// No sharing happens: sharing is an outside service that is not rebuilt.
// The content is never shared, so the link is not kept.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

	private ShareLinkContent() {
	}

	public static class Builder {

		public Builder setContentUrl(Uri content_url) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent();
		}
	}
}
