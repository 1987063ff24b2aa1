// Stand-in for Google Analytics (not served here): trackers keep their hits on the device.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** No Analytics server can be reached, so local hits stay where they are. */
	public void dispatchLocalHits() {
	}
}
