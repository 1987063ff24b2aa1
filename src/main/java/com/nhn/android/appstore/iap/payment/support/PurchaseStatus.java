package com.nhn.android.appstore.iap.payment.support;

/**
 * State of a locally stored purchase: READY when its payment starts, COMPLETE once it is paid.
 */
public enum PurchaseStatus {
	/**
	 * A purchase still READY has started paying but is not yet known to be paid.
	 */
	READY, COMPLETE
}
