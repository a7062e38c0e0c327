// Stand-in for the Facebook SDK's GraphResponse, for this project's build and tests.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject json;
	private final FacebookRequestError error;

	GraphResponse(JSONObject json, FacebookRequestError error) {
		this.json = json;
		this.error = error;
	}

	/** Null when the request failed. */
	public JSONObject getJSONObject() {
		return json;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{GraphResponse json:" + json + ", error:" + error + "}";
	}
}
