// Stand-in for the Google Play billing service (not available here): only the members this app
// calls. It answers unpaid: setup succeeds, the inventory holds no purchase, and every purchase
// or consumption fails.
// The outcome of a billing call: a response code (0 is success) and a message.
package com.ixsavio.InAppBillinUtil;

public class IabResult {

	static final int OK = 0;

	private final int response;
	private final String message;

	public IabResult(int _response, String _message) {
		response = _response;
		message = _message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
