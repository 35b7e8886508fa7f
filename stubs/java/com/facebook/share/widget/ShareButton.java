// Stand-in for the Facebook SDK (not available as a plain jar): only the members this app calls.
// No sharing happens: sharing is an outside service that is not rebuilt.
// A plain button, so a layout can hold it; pressing it shares nothing and calls no callback.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

	public ShareButton(Context context) {
		super(context);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerCallback(CallbackManager callback_manager, FacebookCallback<Sharer.Result> callback) {
	}

	public void setShareContent(ShareLinkContent content) {
	}
}
