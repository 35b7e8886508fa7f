// Stand-in for the MoPub SDK (not available as a plain jar): only the members this app calls.
// The stand-in always fills, so no code is ever reported; the type is what the listener names.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
