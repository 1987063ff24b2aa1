// Stand-in for the Facebook SDK 3.x SessionLoginBehavior.
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
