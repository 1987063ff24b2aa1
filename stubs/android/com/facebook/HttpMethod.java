// Stand-in for the Facebook SDK 3.x HttpMethod of Graph API requests.
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK also has DELETE.
	 */
	GET, POST
}
