/*
 * Callback contract for push registration: a token with its enable flag, or an error code.
 */
package com.galtevel.push;

import android.content.Context;

public interface GaltevelPushListener
{
	public void onPushSuccess(Context context, String pushToken, boolean isPushEnable);
	public void onPushFailed(int errorCode);
}
