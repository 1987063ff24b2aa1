package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

public interface IPush {
	public void registerGCM(final Context context, String senderId);
	
	/**
	 * The parameter is named senderId, yet GCMIntentService passes a registration id here.
	 */
	public void updateGaltevelPush(final Context context, String senderId);
	public void updateGaltevelPush(final Context context, String senderId, String playerId, boolean agree, int kind);
	public void updateGaltevelPush(final Context context, String senderId, boolean agree);
	public boolean isPushEnable(final Context context);
	public void onMessage(final Context context, final Intent intent);
}
