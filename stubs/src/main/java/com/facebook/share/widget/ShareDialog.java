// Stand-in for the Facebook SDK's ShareDialog, for this project's build and tests.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.TestAccount;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shows nothing; TestAccount.shares() records the title shared. Nobody registers a callback on it,
 * so there is nobody to tell.
 */
public class ShareDialog {

	public enum Mode {
		AUTOMATIC
	}

	public ShareDialog(Activity activity) {
	}

	public void show(ShareLinkContent content, Mode mode) {
		// The mode is ignored; the SDK uses it to choose how to share.
		TestAccount.shareShown(content.getContentTitle());
	}
}
