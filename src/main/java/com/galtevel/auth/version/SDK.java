/*
 * Version string sent as the X-SDK-Version header of auth requests.
 */
package com.galtevel.auth.version;

public class SDK {
	public static final String VERSION = "A.2.7.1";
}
