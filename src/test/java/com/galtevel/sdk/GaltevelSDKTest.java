/*
 * Drives the SDK's Java facade, GaltevelSDK, and its Unity entry points, GaltevelSDKUnityPlugin,
 * against the PlatformServer that Game starts. Each test checks the effects from outside: requests
 * the server recorded, messages sent to Unity, static CoreConstants and Text values, and intents
 * of the activities the SDK starts. Asynchronous results are awaited with Wait.until, which keeps
 * running the main looper while it polls. CoreConstants is static and outlives each test, so setUp
 * resets it through Game.start.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calreza.Luna.AppsFlyerLuna;
import com.galtevel.auth.GaltevelLoginGUIActivity;
import com.galtevel.auth.GaltevelMemberActivity;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionActivity;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.cwebview.CWebViewActivity;
import com.galtevel.ingamesp.exitpopup.ExitPopupActivity;
import com.galtevel.push.GCMIntentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;
import testsupport.Game;
import testsupport.Wait;

/** The game's calls through GaltevelSDK and the Unity plugin. */
@RunWith(RobolectricTestRunner.class)
public class GaltevelSDKTest {
	private AppsFlyerLuna game;

	@Before
	public void setUp() throws Exception {
		// Game.start must run first, because facade builds its services on that activity. Start
		// also clears the server's requests and Unity's messages, so each test counts only its
		// own.
		game = Game.start();
		Game.facade(game);
	}

	/**
	 * Moves the paused main looper's clock 10 ms ahead and runs whatever falls due, so posted work
	 * such as the guest dialog or the push service start exists before the next step.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	@Test
	public void initCoreWithAnOfferWallSendsTheAccessLog() throws Exception {
		// setUp passes 0 as the last argument; here it is 4, which is expected back as PUBLISH_ID
		// and as the log's PublishID, while the argument 1 is expected as RunningTypeId.
		GaltevelSDKUnityPlugin.Core.initCore(game, 7, 1, "en", 3, 5, 4);
		assertEquals(4, CoreConstants.PUBLISH_ID);
		Wait.until(() -> Game.requests("/offerwall/log").size() == 1);
		String body = Game.requests("/offerwall/log").get(0).body;
		// The body's first and last characters are cut off before PlatformServer.decrypt, and the
		// decrypted text is parsed as JSON.
		JSONObject log = new JSONObject(PlatformServer.decrypt(body.substring(1, body.length() - 1)).toString());
		assertEquals(1, log.optInt("RunningTypeId"));
		assertEquals(4, log.optInt("PublishID"));
	}

	@Test
	public void theCoreSettingsReachTheSession() {
		// Expected effects: "1001" becomes USER_KEY and 4 becomes ServerCode; "ja" switches
		// Text.values, checked at index 8; setLive(false) points AUTH_URL at a /qa/ path.
		GaltevelSDKUnityPlugin.Core.setUserInfo("1001", "tester", 3, 4, "char-1");
		GaltevelSDKUnityPlugin.Core.setDebug(true);
		GaltevelSDKUnityPlugin.Core.setLanguage("ja");
		GaltevelSDKUnityPlugin.Core.setLive(false);
		// Written straight into the preferences file named after the package; getStringPlayerPrefs
		// must read that file for "luna" to come back instead of the default "none".
		game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).edit().putString("nickname", "luna").commit();
		try {
			assertEquals("1001", CoreConstants.USER_KEY);
			assertEquals(4, CoreConstants.ServerCode);
			assertTrue(CoreConstants.IS_DEBUG);
			assertEquals("キャンセル", Text.values[8]);
			assertTrue(CoreConstants.BaseURL.AUTH_URL.contains("/qa/"));
			assertEquals("luna", GaltevelSDKUnityPlugin.Core.getStringPlayerPrefs("nickname", "none"));
		} finally {
			// Game.start resets the live flag but not IS_DEBUG, so both are restored here for
			// later tests.
			GaltevelSDKUnityPlugin.Core.setDebug(false);
			GaltevelSDKUnityPlugin.Core.setLive(true);
		}
	}

	@Test
	public void unityGetsThePermissionResultAsCodeAndResult() {
		GaltevelSDKUnityPlugin.Core.requestPermissions(7, new String[] {Manifest.permission.READ_PHONE_STATE}, "", "en");
		ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, Game.nextIntent()).setup();
		// Grant result 0 is PackageManager.PERMISSION_GRANTED, so Unity is expected to get request
		// code 7 and true, joined by a bar.
		screen.get().onRequestPermissionsResult(7, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {0});
		screen.pause().stop().destroy();
		assertEquals("[7|true]", Game.unity("onRequestPermissionsResult").toString());
	}

	@Test
	public void unityLogsInAsAGuestAutoLogsInAndLogsOut() throws Exception {
		GaltevelSDKUnityPlugin.Auth.initAuth();
		Wait.until(() -> Game.unity("onInitAuthSuccess").size() == 1);
		GaltevelSDKUnityPlugin.Auth.showGuestLoginView();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> Game.unity("onLoginSuccess").size() == 1);
		GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
		Wait.until(() -> Game.unity("onLoginSuccess").size() == 2);
		assertEquals("2", new JSONObject(Game.unity("onLoginSuccess").get(1)).getString("userType"));
		// The logout toast is a window of its own, whose slide a device plays as it draws it.
		org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
		try {
			GaltevelSDKUnityPlugin.Auth.logout();
			Wait.until(() -> Game.unity("onLogoutSuccess").size() == 1);
		} finally {
			org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
		}
	}

	@Test
	public void theAuthScreensOpenThroughTheFacade() throws Exception {
		GaltevelSDK.Auth.initAuth(com.galtevel.auth.GaltevelAuthListenerForUnity.getInstance());
		GaltevelSDK.Auth.showLoginView();
		assertEquals(GaltevelLoginGUIActivity.class.getName(), Game.nextIntent().getComponent().getClassName());
		GaltevelSDK.Auth.showConvertMember();
		assertEquals(GaltevelMemberActivity.class.getName(), Game.nextIntent().getComponent().getClassName());
		GaltevelSDK.Auth.showMyInfoWebView();
		assertEquals(5, Game.nextIntent().getIntExtra("webViewType", 0));
	}

	@Test
	public void theWebViewsOpenThroughTheFacade() {
		CoreConstants.USER_KEY = "1001";
		List<Integer> types = new ArrayList<>();
		// The order matches the expected types below: notice 1, coupon 3, plain URL 2, URL with
		// title 2, VIP 2, offer wall 4. A 0 would mean the webViewType extra was missing.
		Runnable[] calls = {GaltevelSDK.InGameSP::showNoticeWebView, GaltevelSDK.InGameSP::showCouponWebView,
				() -> GaltevelSDK.InGameSP.showWebView("http://luna.example/event"),
				() -> GaltevelSDK.InGameSP.showWebViewWithTitle("http://luna.example/guide", "Guide"),
				GaltevelSDK.InGameSP::showVipWebView, GaltevelSDK.InGameSP::showOfferWall};
		for (Runnable call : calls) {
			call.run();
			Intent intent = Game.nextIntent();
			assertEquals(CWebViewActivity.class.getName(), intent.getComponent().getClassName());
			types.add(intent.getIntExtra("webViewType", 0));
		}
		assertEquals("[1, 3, 2, 2, 2, 4]", types.toString());
		GaltevelSDK.InGameSP.sendLogForOfferWall(2);
		Wait.until(() -> Game.requests("/offerwall/log").size() == 1);
	}

	@Test
	public void unityHearsTheAgreementClose() {
		// With isServiceAgree2 already true, OK is expected to reach Unity at once, with no screen
		// built and no looper idling.
		game.getSharedPreferences("galtevel.pref.sms_agreement", Context.MODE_PRIVATE).edit().putBoolean("isServiceAgree2", true).commit();
		GaltevelSDKUnityPlugin.InGameSP.showAgreement();
		assertEquals("[OK]", Game.unity("onAgreementClosed").toString());
	}

	@Test
	public void unityHearsTheExitPopupsOutcome() {
		GaltevelSDKUnityPlugin.InGameSP.initExitPopup();
		GaltevelSDKUnityPlugin.InGameSP.requestExitPopupInfo();
		Wait.until(() -> Game.requests("/img/exit_v.png").size() == 1);
		GaltevelSDKUnityPlugin.InGameSP.showExitPopup();
		ActivityController<ExitPopupActivity> popup = Robolectric.buildActivity(ExitPopupActivity.class, Game.nextIntent()).setup();
		Game.withText(popup.get().getWindow().getDecorView(), Text.values[58]).performClick();
		assertEquals(1, Game.unity("exitApplication").size());
	}

	@Test
	public void unityHearsTheFloatingMenuLoadAndTheBannerOutcome() {
		GaltevelSDKUnityPlugin.InGameSP.initFloatingMenu(1, 30);
		GaltevelSDKUnityPlugin.InGameSP.requestFloatingMenuInfo();
		Wait.until(() -> Game.unity("onFloatingSuccess").size() == 1);
		GaltevelSDKUnityPlugin.InGameSP.showFloatingMenu();
		GaltevelSDKUnityPlugin.InGameSP.hideFloatingMenu();

		// With this flag off, the first showFullBanner is expected to report
		// closeFullBannerNothing with the code X_F at once. The second call is expected to log to
		// /banner/Log and leave a banner that closeFullBanner can close.
		CoreConstants.IsBannerVisibleOnAppStarted = false;
		GaltevelSDKUnityPlugin.InGameSP.showFullBanner("X_F");
		assertEquals("[X_F]", Game.unity("closeFullBannerNothing").toString());
		GaltevelSDKUnityPlugin.InGameSP.showFullBanner("X_F");
		Wait.until(() -> Game.requests("/banner/Log").size() > 0);
		assertTrue(GaltevelSDKUnityPlugin.InGameSP.closeFullBanner());
		GaltevelSDKUnityPlugin.InGameSP.destroy();
	}

	@Test
	public void unityHearsThePushRegistrationAndItsChange() throws Exception {
		GaltevelSDKUnityPlugin.Push.setGaltevelPushListener();
		GaltevelSDKUnityPlugin.Push.registerGCM("123456789012");
		idle();
		// Robolectric records started services without running them, so the test builds
		// GCMIntentService from the recorded intent and delivers one start command with flags 0
		// and start id 1.
		Intent intent = shadowOf(game.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		Wait.until(() -> Game.unity("onPushSuccess").size() == 1);
		String token = GaltevelSDKUnityPlugin.Push.getPushToken();
		assertEquals(token, new JSONObject(Game.unity("onPushSuccess").get(0)).getString("pushToken"));
		// Switching push off for the same token is expected to bring a second onPushSuccess and
		// make isPushEnable return false.
		GaltevelSDKUnityPlugin.Push.updateGaltevelPush(token, false);
		Wait.until(() -> Game.unity("onPushSuccess").size() == 2);
		assertFalse(GaltevelSDKUnityPlugin.Push.isPushEnable());
	}
}
