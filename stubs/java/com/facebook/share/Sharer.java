// Stand-in for the Facebook SDK (not available as a plain jar): only the members this app calls.
// No sharing happens: sharing is an outside service that is not rebuilt.
package com.facebook.share;

public interface Sharer {

	class Result {

		private final String post_id;

		public Result(String _post_id) {
			post_id = _post_id;
		}

		public String getPostId() {
			return post_id;
		}
	}
}
