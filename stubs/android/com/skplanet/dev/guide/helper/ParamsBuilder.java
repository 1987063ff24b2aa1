// Stand-in for the T store sample's ParamsBuilder: the request's parameters as JSON.
package com.skplanet.dev.guide.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsBuilder {
	private final JSONObject params = new JSONObject();

	public ParamsBuilder put(String key, String value) {
		try {
			params.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public String build() {
		return params.toString();
	}
}
