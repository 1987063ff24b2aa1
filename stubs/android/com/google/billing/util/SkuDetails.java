// Stand-in for the Play billing helper's SkuDetails; the project reads mJson by reflection.
package com.google.billing.util;

public class SkuDetails {
	private final String mJson;

	public SkuDetails(String jsonSkuDetails) {
		mJson = jsonSkuDetails;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
