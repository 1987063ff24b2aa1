/*
 * Contract for a push client: register with GCM for a sender id, report a push id through
 * updateGaltevelPush overloads with optional language, opt-in flag and failure id, report whether
 * push is enabled, and handle an incoming message intent.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

public interface IPush {
	public void registerGCM(final Context context, String senderId);
	
	public void updateGaltevelPush(final Context context, String pnsID);
	public void updateGaltevelPush(final Context context, String pnsID, String lang, boolean getPush, int pushFailedId);
	public void updateGaltevelPush(final Context context, String pnsID, boolean getPush);
	public boolean isPushEnable(final Context context);
	public void onMessage(final Context context, final Intent intent);
}
