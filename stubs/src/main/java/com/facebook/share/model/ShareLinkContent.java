// Stand-in for the Facebook SDK's ShareLinkContent, for this project's build and tests.
package com.facebook.share.model;

import android.net.Uri;

/** Keeps only the title, which TestAccount records when the dialog is shown. */
public final class ShareLinkContent {

	private final String contentTitle;

	private ShareLinkContent(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public static class Builder {

		private String contentTitle;

		public Builder setContentUrl(Uri contentUrl) {
			// Dropped, as are the image and description; the SDK shares this link.
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(contentTitle);
		}
	}
}
