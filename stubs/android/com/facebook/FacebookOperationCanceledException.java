// Stand-in for the Facebook SDK 3.x exception of a login the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
