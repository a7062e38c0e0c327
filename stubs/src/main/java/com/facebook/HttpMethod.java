// Stand-in for the Facebook SDK's HttpMethod, for this project's build and tests.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET here; the SDK's enum also has POST and DELETE.
	 */
	GET
}
