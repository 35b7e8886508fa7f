// Stand-in for the Facebook SDK (not available as a plain jar): only the members this app calls.
// No sharing happens: sharing is an outside service that is not rebuilt.
// A result never belongs to a share, so onActivityResult answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int request_code, int result_code, Intent data);

	class Factory {

		public static CallbackManager create() {
			return (request_code, result_code, data) -> false;
		}
	}
}
