// Stand-in for the Amazon Mobile Ads SDK's AdRegistration, for this project's build and tests.
package com.amazon.device.ads;

public final class AdRegistration {

	private AdRegistration() {
	}

	/** No ads are shown, so the key is not kept. */
	public static void setAppKey(String appKey) {
	}
}
