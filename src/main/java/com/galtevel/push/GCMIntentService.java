/*
 * Connects the GCM service callbacks to GaltevelPush. The sender id comes from PushCommon, a new
 * registration id is forwarded to updateGaltevelPush, and non-dummy messages go to GaltevelPush
 * and, when CommonUtils.isUnity() holds, also to GaltevelPushListenerByUnity.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CommonUtils;
import com.galtevel.push.common.PushCommon;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives GCM callbacks and passes every message that is not a dummy on to GaltevelPush.
 */
public class GCMIntentService extends GCMBaseIntentService{

	private static final String TAG = "GCMIntentService";

	@Override
	protected String[] getSenderIds(Context context) {
		// SenderId를 Push Option에서 가져온다.
		String senderId = PushCommon.getGCMProjectNumber(context);
		String[] senderIds;
		// An empty project number from PushCommon falls back to the base class's sender ids;
		// otherwise the single configured id is the only sender.
		if(senderId.equals("")){
			senderIds = super.getSenderIds(context);
		}else{
			senderIds = new String[1];
			senderIds[0] = senderId;
		}
		return senderIds;
	}

	@Override
	protected void onError(Context context, String errorId) {
		CLog.d(TAG, "onError : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		CLog.d(TAG, "onMessage");

		// CMD 값이 있는 더미 메시지는 무시한다.
		if(!isDummyMessage(intent)){
			GaltevelPush.getInstance().onMessage(context, intent);

			// The listener is notified only after GaltevelPush has handled the same intent.
			if(CommonUtils.isUnity()){
				GaltevelPushListenerByUnity.getInstance().onPushReceived(context, intent);
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		CLog.d(TAG, "onRegistered : " + regId);

		// regId를 받았을 때 수행하는 동작.
		GaltevelPush.getInstance().updateGaltevelPush(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		CLog.d(TAG, "onUnregistered : " + regId);
	}

	/**
	 * A message counts as dummy when its extras hold a non-empty CMD string. A missing or empty
	 * CMD lets it through to normal handling.
	 */
	private boolean isDummyMessage(Intent intent){
		boolean result = false;

		Bundle bundle = intent.getExtras();
		String cmd = bundle.getString("CMD");
		if(cmd != null && !cmd.equals("")){
			result = true;
		}

		return result;
	}

}
