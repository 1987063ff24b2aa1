// Stand-in for a Google Analytics Tracker: keeps each hit with the tracker's fields.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void setAppVersion(String version) {
		fields.put("&av", version);
	}

	public void setClientId(String clientId) {
		fields.put("&cid", clientId);
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	/**
	 * Unlike the real Tracker, hits are never dispatched; they only collect in hits.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
	}
}
