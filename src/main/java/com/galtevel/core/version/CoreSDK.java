/*
 * Core SDK version and date strings, kept as public mutable statics.
 */
package com.galtevel.core.version;

public class CoreSDK {
	public static String VERSION = "A.2.7.0";
	public static String DATE = "2016.02.04";
}
