/*
 * Turns one GCM message into visible output. onMessage throttles messages, copies the extras into
 * fields, posts a system notification, and for front-popup messages either wakes the screen and
 * shows a toast or starts GaltevelNotiActivity. getDataFromIntent must run first, because every
 * later step reads the fields it fills in rather than taking parameters. Icon and image URLs are
 * downloaded synchronously, so onMessage blocks its calling thread for those fetches.
 */
package com.galtevel.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;

import com.galtevel.core.common.CLog;
import com.galtevel.push.common.CustomToast;
import com.galtevel.push.common.PushCommon;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GCMUtils {
	/*
	 * GCM Utils class
	 */

	private Bitmap getBitmapFromUrl(String imgUrl) {
		// Any failure, including a malformed or empty URL, is printed and yields null, so callers
		// get a null bitmap rather than an exception. Try-with-resources closes both streams.
		URL url;
		Bitmap bm = null;
		try {
			url = new URL(imgUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			try (InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is)) {
				bm = BitmapFactory.decodeStream(bis);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return bm;
	}

	// bundle에 담긴 정보를 처리해 줍니다.
	// GCM에서 사용하는 정보 값들..
	private String icon = "";
	/**
	 * Parsed message fields, filled by getDataFromIntent. A key absent from the bundle leaves its
	 * field at the value it already holds, which starts as an empty string or false.
	 */
	private String linkUrl = "";
	boolean isCustomLink = false;
	private String fContent = "";
	private String image = "";
	private String from = "";
	private String gameName = "";
	private boolean isShowFrontPopup = false;
	private String promotionCopy = "";
	private String collapse_key = "";
	private boolean useBigPicture = false;
	private String fTitle = "";

	/**
	 * Bundle keys are compared case-insensitively against these names, so "icon" and "ICON" both
	 * fill icon.
	 */
	private final String kICON = "Icon";
	private final String kLINKURL = "LinkUrl";
	private final String kISCUSTOMLINK = "IsCustomLink";
	private final String kFCONTENT = "FContent";
	private final String kIMAGE = "Image";
	private final String kFROM = "from";
	private final String kGAMENAME = "GameName";
	private final String kISSHOWFRONTPOPUP = "IsShowFrontPopup";
	private final String kPROMOTIONCOPY = "PromotionCopy";
	private final String kCOLLAPSEKEY = "collapse_key";
	private final String kUSEBIGPICTURE = "UseBigPicture";
	private final String kFTITLE = "FTitle";

	private void getDataFromIntent(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Every extra is logged. Each boolean field becomes true only for the string "true" in any
		// letter case; any other value sets it false.
		for (String key : bundle.keySet()) {
			CLog.d("Push", "onMessage. " + key + ":"
					+ bundle.get(key).toString());

			if (kICON.equalsIgnoreCase(key)) {
				icon = bundle.getString(key).toString();
			}
			if (kLINKURL.equalsIgnoreCase(key)) {
				linkUrl = bundle.getString(key).toString();
			}
			if (kISCUSTOMLINK.equalsIgnoreCase(key)) {
				isCustomLink = bundle.getString(key).toString()
						.equalsIgnoreCase("true");
			}
			if (kFCONTENT.equalsIgnoreCase(key)) {
				fContent = bundle.getString(key).toString();
			}
			if (kIMAGE.equalsIgnoreCase(key)) {
				image = bundle.getString(key).toString();
			}
			if (kFROM.equalsIgnoreCase(key)) {
				from = bundle.getString(key).toString();
			}
			if (kGAMENAME.equalsIgnoreCase(key)) {
				gameName = bundle.getString(key).toString();
			}
			if (kISSHOWFRONTPOPUP.equalsIgnoreCase(key)) {
				isShowFrontPopup = bundle.getString(key).toString()
						.equalsIgnoreCase("true");
			}
			if (kPROMOTIONCOPY.equalsIgnoreCase(key)) {
				promotionCopy = bundle.getString(key).toString();
			}
			if (kCOLLAPSEKEY.equalsIgnoreCase(key)) {
				collapse_key = bundle.getString(key).toString();
			}
			if (kUSEBIGPICTURE.equalsIgnoreCase(key)) {
				useBigPicture = bundle.getString(key).toString()
						.equalsIgnoreCase("true");
			}
			if (kFTITLE.equalsIgnoreCase(key)) {
				fTitle = bundle.getString(key).toString();
			}
		}
	}
	
	/**
	 * Passes every parsed field on to GaltevelNotiActivity, which is started from a non-activity
	 * context and so needs NEW_TASK.
	 */
	private Intent getNotificationIntent(Context context){
		Intent intentForService = new Intent(context, GaltevelNotiActivity.class);
		intentForService.putExtra("icon", icon);
		intentForService.putExtra("linkUrl", linkUrl);
		intentForService.putExtra("isCustomLink", isCustomLink);
		intentForService.putExtra("fContent", fContent);
		intentForService.putExtra("image", image);
		intentForService.putExtra("from", from);
		intentForService.putExtra("gameName", gameName);
		intentForService.putExtra("isShowFrontPopup", isShowFrontPopup);
		intentForService.putExtra("promotionCopy", promotionCopy);
		intentForService.putExtra("collapse_key", collapse_key);
		intentForService.putExtra("useBigPicture", useBigPicture);
		intentForService.putExtra("fTitle", fTitle);
		intentForService
		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intentForService;
	}

	/**
	 * Returns true when any of up to 100 running tasks has a base activity from this package. The
	 * getPackageInfo result is not used, and a NameNotFoundException is only printed.
	 */
	private boolean isRunning(Context context) {
		String packageName = context.getPackageName();

		try {
			context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
			if (packageName
					.equals(taskInfo.baseActivity.getPackageName()))
				return true;
		}
		return false;
	}

	private boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/*
	 * 노티 공통화
	 */
	private void makeNotificationCompat(Context context) {
		
		// The small icon is the app's drawable named notification_icon, looked up by name;
		// getIdentifier gives 0 when no such drawable exists.
		int nid = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());

		try {
			Bitmap smallBitmap = getBitmapFromUrl(icon);
			Bitmap bigBitmap = getBitmapFromUrl(image);

			Intent intentForApp = null;

			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat
					.from(context);

			// With isCustomLink, tapping opens linkUrl through ACTION_VIEW. Otherwise it
			// relaunches the app's own launch intent, clearing above and reusing an existing top
			// activity and keeping it out of recents.
			if (isCustomLink) {
				Uri uri = Uri.parse(linkUrl);
				intentForApp = new Intent(Intent.ACTION_VIEW, uri);
				intentForApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intentForApp = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				intentForApp
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0, intentForApp, 0);

			Notification notification = null;

			// The big-picture style shows the downloaded image with gameName as title and
			// promotionCopy as summary. The plain style uses the icon download as large icon
			// instead. Both parse their text as HTML.
			if (useBigPicture) {
				notification = new NotificationCompat.BigPictureStyle(
						new NotificationCompat.Builder(context)
								.setContentIntent(pendingIntent)
								.setPriority(Notification.PRIORITY_HIGH)
								// 우선순위에 따라서 mHeadsUpNotificationView를 사용할지 말지 결정.
								.setContentTitle(Html.fromHtml(gameName))
								.setContentText(Html.fromHtml(promotionCopy))
								.setSmallIcon(nid)
								.setTicker(Html.fromHtml(promotionCopy)))
						.bigPicture(bigBitmap)
						.setBigContentTitle(Html.fromHtml(gameName))
						.setSummaryText(Html.fromHtml(promotionCopy)).build();
			} else {
				notification = new NotificationCompat.Builder(context)
						.setContentIntent(pendingIntent)
						.setPriority(Notification.PRIORITY_HIGH)
						// 우선순위에 따라서 mHeadsUpNotificationView를 사용할지 말지 결정.
						.setContentTitle(Html.fromHtml(gameName))
						.setContentText(Html.fromHtml(promotionCopy))
						.setSmallIcon(nid).setLargeIcon(smallBitmap)
						.setTicker(Html.fromHtml(promotionCopy)).build();
			}

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// The fixed id 9999 makes each new push replace the previous notification rather than
			// add another.
			notificationManagerCompat.notify(9999, notification);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	/*
	 * 토스트 호출
	 */
	private void showToast(final Context context, final Bitmap bm) {
        // Posting to the main looper lets the toast be built from whatever thread calls onMessage.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
            	CustomToast.makeText(context, gameName +"<br>"+ promotionCopy, bm);
            }
        });
	}
	
	/*
	 * 화면 켜짐
	 */
	private void wakeUp(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock turns the screen on and is released after 3000 ms by a one-shot Timer,
		// which then cancels itself so its thread ends. ON_AFTER_RELEASE keeps the screen lit
		// briefly after release.
		final PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "PushTag");

		wl.acquire();

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				wl.release();
				timer.cancel();
			}
		};
		timer.schedule(task, 3000L);
	}

	public void onMessage(Context context, Intent intent) {

		// 푸쉬 메시지 처리.

		long now = System.currentTimeMillis();

		// 직전 푸시 처리 후 5초가 지나지 않았으면 무시한다.
		if (now >= PushCommon.getPromotionTime(context)
				+ 5 * 1000L) {
			PushCommon.setPromotionTime(context, now);
			
			getDataFromIntent(context, intent);
			
			makeNotificationCompat(context);
			
			isRunning(context);
			
			if (isShowFrontPopup) {
				// 프론트 팝업 처리.
				// 화면이 켜져 있거나 앱이 실행 중이면 화면을 켜고 토스트 팝업,
				// 그렇지 않으면 알림 액티비티를 띄운다.
				if (isScreenOn(context) || isRunning(context)) {
					CLog.e("PushTag", "showToast");
					wakeUp(context);
					// The toast path fetches the icon again instead of reusing the copy
					// makeNotificationCompat downloaded.
					Bitmap bitmap = getBitmapFromUrl(icon);
					showToast(context, bitmap);
				} else {
					CLog.e("PushTag", "showToast false");
					// With the screen off and no running task, GaltevelNotiActivity receives every
					// parsed field through the intent from getNotificationIntent.
					context.startActivity(getNotificationIntent(context));
				}
			}

		}
	}
}
