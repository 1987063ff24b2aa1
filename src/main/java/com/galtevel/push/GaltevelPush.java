/*
 * Registers the device with GCM and then with the game's push server, reporting each outcome to a
 * single GaltevelPushListener. registerGCM stores the sender id, then either requests a new GCM id
 * or hands an existing one to updateGaltevelPush. Every update overload ends in the five-argument
 * form. That form saves the token and builds a key from token, carrier, platform, user key,
 * language and enable flag. It calls the server only when that key changed or the server flag is
 * unset; the listener must be set first, because both outcomes call it.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.push.common.PushCommon;
import com.galtevel.push.common.Utils;
import com.galtevel.push.network.GcmClientUtils;
import com.galtevel.push.network.HttpHelperListener;
import com.google.android.gcm.GCMRegistrar;

public class GaltevelPush implements IPush
{
	private static final String TAG = "GaltevelPush";
	public static final int PUSH_RESULT_REGISTER_ERROR = 1;
	public static final int PUSH_RESULT_UPDATE_ERROR = 2;
	
	/**
	 * Created eagerly, so getInstance's null check always finds it set and returns this one
	 * object.
	 */
	private static GaltevelPush mInstance = new GaltevelPush();
	
	private GaltevelPushListener mGaltevelPushListener;
	
	private GaltevelPush()
	{ }

	public final static synchronized GaltevelPush getInstance()
	{
		if (mInstance == null) 
		{
			mInstance = new GaltevelPush();
		}
		return mInstance;
	}

	public void setGaltevelPushListener(GaltevelPushListener galtevelPushListener)
	{
		mGaltevelPushListener = galtevelPushListener;
	}
	
	public GaltevelPushListener getGaltevelPushListener()
	{
		return mGaltevelPushListener;
	}
	
	private String getCarrierCode(Context context) 
	{
		StatusUtils statusUtils = new StatusUtils(context);
		return statusUtils.getCarrierCode();
	}
	
	private String getDeviceKey(Context context)
	{
		StatusUtils statusUtils = new StatusUtils(context);
		return statusUtils.getDeviceID();
	}
	@Override
	public boolean isPushEnable(Context context)
	{
		return PushCommon.isPushEnable(context);
	}

	@Override
	public void registerGCM(Context context, String senderId)
	{
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		PushCommon.setGCMProjectNumber(context, senderId);
		
		String gcmID = GCMRegistrar.getRegistrationId(context);
		if ("".equals(gcmID))
		{
			GCMRegistrar.register(context, senderId);
			CLog.d(TAG, "NEW GCM : " + GCMRegistrar.getRegistrationId(context));
			// registration runs asynchronously, so the id is usually still empty here
		}
		else
		{
			CLog.d(TAG, "LOAD GCM : " + gcmID);
			// An id already held by GCM goes straight to the server check, using the stored enable
			// flag.
			updateGaltevelPush(context, gcmID);
		}
	}
	
	public String registerGCMForTest(Context context, String senderId, String mainClassName, String packageName, int resId, String keyForDecrypt)
	{
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		
		Utils.getInstance().savePackageName(context, context.getPackageName());
		Utils.getInstance().saveMainClassName(context, mainClassName);
		
		String gcmID = GCMRegistrar.getRegistrationId(context);
		if ("".equals(gcmID))
		{
			GCMRegistrar.register(context, senderId);
			gcmID = GCMRegistrar.getRegistrationId(context);
			CLog.d(TAG, "NEW GCM ===================== \n" + gcmID);
			// registration runs asynchronously, so the id is usually still empty here
		}
		else
		{
			CLog.d(TAG, "LOAD GCM ===================== \n" + gcmID);
			updateGaltevelPush(context, gcmID);
		}

		return gcmID;
	}

	@Override
	public void updateGaltevelPush(Context context, String pnsID)
	{
		// Uses the stored enable flag and error code 1; the three-argument overload uses the
		// caller's flag and code 2, so a failure reports which entry point was used.
		updateGaltevelPush(context, pnsID, Common.getLanguageName(context), PushCommon.isPushEnable(context), PUSH_RESULT_REGISTER_ERROR);
	}
	
	@Override
	public void updateGaltevelPush(Context context, String pnsID, boolean getPush)
	{
		updateGaltevelPush(context, pnsID, Common.getLanguageName(context), getPush, PUSH_RESULT_UPDATE_ERROR);
	}

	@Override
	public void updateGaltevelPush(final Context context, final String pnsID, final String lang, final boolean getPush, final int pushFailedId)
	{
		Utils.getInstance().savePnsID(context, pnsID);
		final String carrier =  getCarrierCode(context);
		// Example: token T, carrier C, language en and getPush true give T + C + PLATFORM_ID +
		// USER_KEY + "entrue"; switching getPush to false changes only the tail, which is enough
		// to count as changed.
		final String key =  pnsID+carrier+CoreConstants.PLATFORM_ID+CoreConstants.USER_KEY+lang+getPush;

		final boolean isRegisteredGaltevelPush =  PushCommon.isRegisteredGaltevelServer(context);
		
		if(Utils.getInstance().isChangedPushToken(context, key) || !isRegisteredGaltevelPush)
		{
			GcmClientUtils pushClientUtils = new GcmClientUtils();
			final String dvcKey = getDeviceKey(context);
			// getPush is sent to the server as 1 or 0.
			pushClientUtils.registerPushToken(context, dvcKey, CoreConstants.GAME_ID, pnsID, carrier, lang, "1", (getPush)?1:0, CoreConstants.PLATFORM_ID, CoreConstants.USER_KEY, new HttpHelperListener()
			{	
				@Override
				public void onSuccess()
				{
					CLog.i();
					
					// The registration and enable flags are saved only after the server accepts
					// the token; onFailure changes neither.
					PushCommon.setRegisteredGaltevelServer(context, true);
					PushCommon.setPushEnable(context, getPush);
					
					mGaltevelPushListener.onPushSuccess(context, pnsID, getPush);
				}
				
				@Override
				public void onFailure()
				{
					mGaltevelPushListener.onPushFailed(pushFailedId);
				}
			});

		}
		else
			mGaltevelPushListener.onPushSuccess(context, pnsID, getPush);
	}
	
	@Override
	public void onMessage(Context context, Intent intent)
	{
		// A new GCMUtils handles each incoming message.
		new GCMUtils().onMessage(context, intent);
	}

	public String getPushToken(Context context)
	{
		return GCMRegistrar.getRegistrationId(context);
	}
	
	/**
	 * Blanks the values kept through saveIsRegistered and savePnsID; GCMRegistrar's own id, which
	 * getPushToken reads, stays as it is.
	 */
	public void clearPushIdInClient(Context context)
	{
		Utils.getInstance().saveIsRegistered(context, "");
		Utils.getInstance().savePnsID(context, "");
	}
}
