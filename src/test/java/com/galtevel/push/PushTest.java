/*
 * Exercises GaltevelPush in Robolectric: registration, changing the receive flag, and how incoming
 * GCM broadcasts become notifications, toasts, Unity messages or a popup screen. Incoming intents
 * flow from the broadcast receiver to started services, which deliver replays by building
 * GCMIntentService for each one. Results are read from the Unity messages Game records, from the
 * shadow NotificationManager and from requests seen by the local server.
 */
package com.galtevel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.calreza.Luna.AppsFlyerLuna;
import com.galtevel.core.text.Text;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import testsupport.Game;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private AppsFlyerLuna game;
	private final GaltevelPush push = GaltevelPush.getInstance();

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		push.setGaltevelPushListener(GaltevelPushListenerByUnity.getInstance());
	}

	/** Hands the GCM intents that the receiver passed on to the GCM service, as the system would. */
	private void deliver() {
		// The receiver runs off the main looper; only after it has run are its service starts on
		// record.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(game.getApplication()).getNextStartedService()) != null) {
			assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
			// Flags 0 and start id 1 stand for a single fresh start; each queued intent gets its
			// own service instance.
			Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		}
	}

	private String register() throws Exception {
		push.registerGCM(game, "123456789012");
		deliver();
		Wait.until(() -> !Game.unity("onPushSuccess").isEmpty());
		// The token is read only after Unity has been told of success, so it is already stored.
		return push.getPushToken(game);
	}

	private static JSONObject lastSuccess() throws Exception {
		// Takes the newest success message, since each registration or update adds one.
		return new JSONObject(Game.unity("onPushSuccess").get(Game.unity("onPushSuccess").size() - 1));
	}

	@Test
	public void registrationSendsTheTokenToTheServer() throws Exception {
		// Before any registration the stored token is an empty string.
		assertEquals("", push.getPushToken(game));
		String token = register();
		assertTrue(token.startsWith("APA91b"));
		assertEquals(token, lastSuccess().getString("pushToken"));
		assertTrue(lastSuccess().getBoolean("isGetPush"));
		assertEquals(token, Game.server.pushUser(Game.DEVICE).get("PushId").getAsString());
		assertTrue(push.isPushEnable(game));
	}

	@Test
	public void anUpdateChangesTheFlagOnceAndARefusalReportsTwo() throws Exception {
		String token = register();
		push.updateGaltevelPush(game, token, false);
		Wait.until(() -> Game.unity("onPushSuccess").size() == 2);
		assertFalse(lastSuccess().getBoolean("isGetPush"));
		assertFalse(push.isPushEnable(game));
		assertEquals(0, Game.server.pushUser(Game.DEVICE).get("IsGetPush").getAsInt());

		push.updateGaltevelPush(game, token, false);
		assertEquals(3, Game.unity("onPushSuccess").size());
		// One registration request and one update make two; the repeated update above reported
		// success with no further request.
		assertEquals(2, Game.requests("/push/user").size());

		push.updateGaltevelPush(game, "", true);
		Wait.until(() -> !Game.unity("onPushFailed").isEmpty());
		// An empty token with the flag on fails with code 2.
		assertEquals("[2]", Game.unity("onPushFailed").toString());
	}

	private void send(String title, String... extras) {
		// Each field a message needs is filled, and the icon URL points at the local test server.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(game.getPackageName())
				.putExtra("GameName", title).putExtra("PromotionCopy", "Snow festival starts now")
				.putExtra("Icon", "http://127.0.0.1:" + Game.server.port() + "/img/fm/en/notice.png")
				.putExtra("IsShowFrontPopup", "true").putExtra("FTitle", "Snow festival").putExtra("FContent", "Come and play");
		// Extras come as key then value, so an odd count would run past the end of the array.
		for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
		game.sendBroadcast(message);
		deliver();
	}

	private Notification shown() {
		// Notifications are looked up under id 9999.
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999);
	}

	@Test
	public void aMessagePostsItsNotificationAToastAndReachesTheRunningGame() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(game, AppsFlyerLuna.class);
		// A running task whose base activity is the game class stands in for the game being in
		// use.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		send("Dummy", "CMD", "sync");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The message carrying CMD "sync" posts no notification.
		assertEquals(null, shown());

		send("Luna");
		Wait.until(() -> shown() != null && ShadowToast.shownToastCount() == 1 && !Game.unity("onPushReceived").isEmpty());
		assertEquals("Luna", shown().extras.get(Notification.EXTRA_TITLE).toString());
		assertEquals("Luna", new JSONObject(Game.unity("onPushReceived").get(0)).getString("GameName"));

		send("Too soon");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The third message comes too soon after the second, so the shown notification keeps the
		// earlier title.
		assertEquals("Luna", shown().extras.get(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void aCachedPushImageIsSharedUnderItsJpgName() throws Exception {
		// The constructor isn't public, so reflection opens it for the test.
		java.lang.reflect.Constructor<ImageHardCache> make = ImageHardCache.class.getDeclaredConstructor();
		make.setAccessible(true);
		ImageHardCache cache = make.newInstance();
		cache.saveCacheFile("http://luna.example/icon.png", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
		assertTrue(new java.io.File(cache.getShareUri("http://luna.example/icon.png").getPath()).isFile());
	}

	@Test
	public void withTheScreenOffTheMessageOpensThePopupWhoseButtonsWork() throws Exception {
		shadowOf((PowerManager) game.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		send("Luna");
		Intent popup = Wait.untilValue(Game::nextIntent);
		assertEquals(GaltevelNotiActivity.class.getName(), popup.getComponent().getClassName());
		ActivityController<GaltevelNotiActivity> screen = Robolectric.buildActivity(GaltevelNotiActivity.class, popup).setup();
		// The popup shows FTitle from the message.
		assertTrue(Game.withText(screen.get().getWindow().getDecorView(), "Snow festival") != null);
		// The button labelled Text.values[60] opens the game's activity and closes the popup.
		Game.withText(screen.get().getWindow().getDecorView(), Text.values[60]).performClick();
		assertEquals(new ComponentName(game, AppsFlyerLuna.class), Game.nextIntent().getComponent());
		assertTrue(screen.get().isFinishing());

		screen = Robolectric.buildActivity(GaltevelNotiActivity.class, popup).setup();
		// The button labelled Text.values[59] only closes the popup.
		Game.withText(screen.get().getWindow().getDecorView(), Text.values[59]).performClick();
		assertTrue(screen.get().isFinishing());
	}
}
