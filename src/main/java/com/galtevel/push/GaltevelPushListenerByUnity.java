/*
 * Forwards push results and received pushes to Unity as string messages sent to the
 * GaltevelSDKAndroidManager game object. Success is sent as JSON with pushToken and isGetPush, and
 * failure as the error code in text. A received push is sent as its Intent extras converted to
 * JSON, and only while a task of this app is running.
 */
package com.galtevel.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galtevel.core.common.CommonUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GaltevelPushListenerByUnity implements GaltevelPushListener
{
	private static GaltevelPushListenerByUnity mInstance = new GaltevelPushListenerByUnity();

	private static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";

	private GaltevelPushListenerByUnity()
	{
	}

	public final static synchronized GaltevelPushListenerByUnity getInstance() {
		if (mInstance == null)
			mInstance = new GaltevelPushListenerByUnity();

		return mInstance;
	}

	@Override
	public void onPushSuccess(Context context, String pushToken, boolean getPush)
	{
		JSONObject objJson = new JSONObject();
		try
		{
			objJson.put("pushToken", pushToken);
			objJson.put("isGetPush", getPush);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonStr = objJson.toString();
		// UnitySendMessage is a native call; catching UnsatisfiedLinkError means a call made
		// without the Unity player library loaded only prints a trace.
		try
		{
			UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushSuccess", jsonStr);
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPushFailed(int errorCode)
	{
		try
		{
			UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushFailed", errorCode + "");
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * True when any of up to 100 running tasks has a base activity from this package.
	 */
	private boolean isRunning(Context context)
	{
	  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	  List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(100);
	 
	  String packageName = context.getPackageName();
	  try
	  {
          context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	  }
	  catch (PackageManager.NameNotFoundException e)
	  {
          e.printStackTrace();
	  }
	 
	  for(ActivityManager.RunningTaskInfo running:task)
	  {
		  if(packageName.equals(running.baseActivity.getPackageName()))
			  return true;
	  }
	 
	  return false;
	}

	public void onPushReceived(Context context, Intent intent)
	{
		// Stays empty if the extras cannot be converted, in which case an empty string is sent.
		String jsonStr = "";
		try
		{
			jsonStr = CommonUtils.toJson(intent.getExtras());
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			if(isRunning(context))
				UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushReceived", jsonStr);
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}
}
