// Stand-in for the Facebook SDK 3.x Graph API Request: the Graph API is not served here, so a
// request is never answered.
package com.facebook;

import android.os.Bundle;

public class Request {
	public interface Callback {
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
	}

	public void executeAsync() {
	}
}
