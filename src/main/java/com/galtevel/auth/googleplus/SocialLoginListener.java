/*
 * Callback pair that reports a social login's token and name, or its error code.
 */
package com.galtevel.auth.googleplus;

public interface SocialLoginListener
{
	void onSuccess(String token, String name);
	void onFailure(int errorCode);
}
