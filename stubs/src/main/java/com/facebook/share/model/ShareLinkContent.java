// Stand-in for the Facebook SDK's ShareLinkContent, for this project's build and tests.
package com.facebook.share.model;

import android.net.Uri;

/** The dialogs show nothing, so the content keeps nothing. */
public final class ShareLinkContent {

	private ShareLinkContent() {
	}

	public static class Builder {

		public Builder setContentUrl(Uri contentUrl) {
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent();
		}
	}
}
