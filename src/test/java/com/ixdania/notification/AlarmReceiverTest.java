/*
 * Tests the static AlarmReceiver bridge: local notifications through AlarmManager, AppsFlyer
 * events, SKU details from a bound billing service, device information and immersive mode. Each
 * test builds a fresh AppsFlyerLuna activity. It then reads the outcome from Robolectric shadows,
 * from the AppsFlyer preferences, or from the messages UnityPlayer recorded. toggleHideyBar is
 * checked on that activity's window.
 */
package com.ixdania.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.BillingStoreService;
import com.calreza.Luna.AppsFlyerLuna;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import testsupport.Wait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private AppsFlyerLuna game;
	private Application app;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(AppsFlyerLuna.class).setup().get();
		app = game.getApplication();
		// UnityPlayer.messages is static and would otherwise still hold messages from earlier
		// tests.
		UnityPlayer.messages.clear();
	}

	/**
	 * Each recorded message is {game object, method, payload}. Only payloads for AndroidManager
	 * and this method are kept, in the order sent; Game.unity, by contrast, ignores the object.
	 */
	private List<String> sent(String method) {
		List<String> out = new ArrayList<>();
		for (String[] m : UnityPlayer.messages) {
			if (m[0].equals("AndroidManager") && m[1].equals(method)) out.add(m[2]);
		}
		return out;
	}

	@Test
	public void anAlarmPostsItsNotificationWhenItFiresAndCancelRemovesIt() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		AlarmReceiver.startAlarm(3, "Luna", "Energy low", "Wait a bit", 30);
		long before = System.currentTimeMillis();
		// Same id 3 again: the next alarm is expected 60 s out rather than 30 s, so this call
		// replaces the first alarm instead of adding one.
		AlarmReceiver.startAlarm(3, "Luna", "Energy full", "Come back!", 60);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The delay is in seconds: 60 gives a trigger between before + 60000 and now + 60000 ms.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		// The shadow alarm manager never fires on its own, so the test sends the PendingIntent
		// itself and idles the looper to deliver the broadcast.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Luna", n.tickerText);
		assertEquals("Energy full", n.extras.get(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back!", n.extras.get(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getResources().getIdentifier("luna_pushicon", "drawable", app.getPackageName()), n.icon);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), opens.getComponent().getClassName());

		AlarmReceiver.CancelAlarm(3);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void cancellingAnIdNeverSetLeavesOtherAlarms() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		AlarmReceiver.startAlarm(1, "Luna", "t", "l", 30);
		AlarmReceiver.CancelAlarm(99);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void appsFlyerGetsTheAppIdKeyAndEachEvent() {
		AlarmReceiver.setAppId("id123");
		AlarmReceiver.StartTracking("dev-key");
		SharedPreferences af = app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);

		AlarmReceiver.trackEvent_TUTORIAL("tut-1");
		// Each event is awaited by name in the "appsflyer-data" preferences, because the record
		// appears only after the call returns; its value is checked after that.
		Wait.until(() -> "af_tutorial_completion".equals(af.getString("prev_event_name", null)));
		assertTrue(af.getString("prev_event_value", "").contains("\"af_content_id\":\"tut-1\""));
		AlarmReceiver.trackEvent_LV("12");
		Wait.until(() -> "af_level_achieved".equals(af.getString("prev_event_name", null)));
		assertTrue(af.getString("prev_event_value", "").contains("\"af_level\":\"12\""));
		AlarmReceiver.trackEvent_PURCHASE("gem_100", "USD", "0.99");
		Wait.until(() -> "af_purchase".equals(af.getString("prev_event_name", null)));
		// The revenue is expected as the string "0.99", exactly as passed, not as a number.
		assertTrue(af.getString("prev_event_value", "").contains("\"af_revenue\":\"0.99\""));
		assertTrue(af.getString("savedProperties", "").contains("\"appid\":\"id123\""));
		assertTrue(af.getString("savedProperties", "").contains("\"AppsFlyerKey\":\"dev-key\""));
	}

	@Test
	public void skuDetailsComeFromTheBoundStoreAndUnknownProductsSendNothing() {
		// Binds the Play billing intent to BillingStoreService's binder, so the bindService in
		// initINAPP connects to it. Idling the looper then delivers the connection.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", BillingStoreService.class.getName()), new BillingStoreService().onBind(null));
		AlarmReceiver.initINAPP(3);
		shadowOf(Looper.getMainLooper()).idle();

		AlarmReceiver.getSkuDetails("gem_550");
		AlarmReceiver.getSkuDetails("no_such_item");
		// gem_550 is in the store's catalogue and comes back as sku@price@currency@micros;
		// no_such_item is not, so it sends nothing.
		assertEquals("[gem_550@$4.99@USD@4990000]", sent("getSkuDetails").toString());
	}

	@Test
	public void deviceInfoIsSentToUnity() throws Exception {
		Signature signature = new Signature("0a0b0c0d");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
		// The expected key hash is the Base64 of the SHA-1 of the fake signature's bytes.
		// Base64.DEFAULT ends it with a newline, so the code under test must encode it the same
		// way.
		String hash = Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(signature.toByteArray()), Base64.DEFAULT);

		AlarmReceiver.printKeyHash("");
		AlarmReceiver.getMNC("");
		AlarmReceiver.getLocalIpAddress("");
		AlarmReceiver.readOSinfo(1);
		AlarmReceiver.GetVer(1);
		AlarmReceiver.GetINDataDirection("");
		AlarmReceiver.GetOutDataDirection("");

		assertEquals("[" + hash + "]", sent("printKeyHash").toString());
		// The network operator "45005" is expected whole, not split into parts.
		assertEquals("[45005]", sent("ReadMNC").toString());
		assertEquals("[" + hash + "]", sent("ReadCERT").toString());
		// IP and OS details depend on the machine, so only that one message of each arrives is
		// checked.
		assertEquals(1, sent("ReadLocalIPAddress").size());
		assertEquals(1, sent("CheckAndroidInfo").size());
		assertEquals("[" + Build.VERSION.SDK_INT + "]", sent("AndroidVer").toString());
		assertEquals("[" + game.getFilesDir() + "]", sent("getINDataDirection").toString());
		assertEquals("[" + Environment.getExternalStorageDirectory() + "]", sent("getOutDataDirection").toString());
	}

	@Test
	public void toggleHideyBarHidesTheSystemBars() {
		AlarmReceiver.toggleHideyBar(1);
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, game.getWindow().getDecorView().getSystemUiVisibility());
	}
}
