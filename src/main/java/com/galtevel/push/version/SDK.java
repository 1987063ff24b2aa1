/*
 * Holds the push module's version and build labels as public static strings.
 */
package com.galtevel.push.version;

public class SDK {
	public static String VERSION = "A.2.7.1";
	public static String DATE = "2016.02.22";
}
