// Stand-in for the Facebook SDK's ProfilePictureView, for this project's build and tests.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows no picture. */
public class ProfilePictureView extends ImageView {

	public static final int SMALL = -2;

	public ProfilePictureView(Context context) {
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored; the SDK downloads and shows this profile's picture.
	 */
	public void setProfileId(String profileId) {
	}

	public void setPresetSize(int sizeType) {
	}
}
