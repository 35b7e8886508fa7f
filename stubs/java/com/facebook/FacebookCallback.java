// Stand-in for the Facebook SDK (not available as a plain jar): only the members this app calls.
// No sharing happens: sharing is an outside service that is not rebuilt.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);
	void onCancel();
	void onError(FacebookException error);
}
