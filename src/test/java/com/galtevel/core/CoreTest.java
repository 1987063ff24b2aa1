/*
 * Robolectric tests of the static core settings. Each builds a plain game activity, calls Common
 * or PermissionUtil, then reads CoreConstants, Text.values or the callbacks the permission flow
 * made. GAME_ID, debug, language and live mode stay in static fields between tests, which is why
 * one test turns debug off again at its end.
 */
package com.galtevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calreza.Luna.AppsFlyerLuna;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CommonUtils;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionActivity;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.core.text.Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private AppsFlyerLuna game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(AppsFlyerLuna.class).setup().get();
	}

	@Test
	public void initCoreKeepsIdsAndLoadsTheLanguageTexts() {
		// As asserted below: game id 7, orientation 2, language ko, platform 3 and market 5.
		Common.initCore(game, 7, 2, "ko", 3, 5, 0);

		assertEquals(7, CoreConstants.GAME_ID);
		assertEquals(2, CoreConstants.ORIENTATION_TYPE);
		assertEquals(3, CoreConstants.PLATFORM_ID);
		assertEquals(5, CoreConstants.MARKET_ID);
		assertEquals("ko", Common.getLanguageName(game));
		assertEquals("확인", Text.values[7]);
		// Entry 109 is a template with a %s slot and a line break.
		assertTrue(Text.values[109].contains("%s") && Text.values[109].contains("\n"));
	}

	@Test
	public void setUserInfoAndDebugReachTheSession() {
		Common.setUserInfo("1001", "tester", 4, 9, "char-1");
		Common.setDebug(true);

		assertEquals("1001", CoreConstants.USER_KEY);
		assertEquals("tester", CoreConstants.USER_ID);
		assertEquals(4, CoreConstants.WorldCode);
		assertEquals(9, CoreConstants.ServerCode);
		assertEquals("char-1", CoreConstants.CharKey);
		assertTrue(CoreConstants.IS_DEBUG);
		Common.setDebug(false);
	}

	@Test
	public void changingTheLanguageReloadsTextsAndUnlistedCodesFallBackToEnglish() {
		Common.setLanguageName(game, "zh_CN");
		// An underscore code is stored with a hyphen, so zh_CN reads back as zh-CN.
		assertEquals("zh-CN", Common.getLanguageName(game));
		assertEquals("确定", Text.values[7]);

		Common.setLanguageName(game, "fr");
		assertEquals("Annuler", Text.values[8]);

		// An unlisted code switches Text to English, so entry 7 reads OK.
		Common.setLanguageName(game, "xx");
		assertEquals("en", Text.getLanguage());
		assertEquals("OK", Text.values[7]);
	}

	@Test
	public void setLiveSwitchesEveryServerAddress() {
		Common.setLive(false);
		assertFalse(CoreConstants.isLive());
		// Off live, the banner address moves under /qa; on live it has no /qa part.
		assertTrue(CoreConstants.BaseURL.BANNER_URL.endsWith("/qa/banner"));

		Common.setLive(true);
		assertTrue(CoreConstants.isLive());
		assertFalse(CoreConstants.BaseURL.BANNER_URL.contains("/qa"));
	}

	@Test
	public void playerPrefsStringsAreReadFromUnitysFile() {
		// Written into the preferences file named after the package, the one getStringPlayerPrefs
		// reads; a missing key returns the default.
		game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).edit().putString("nickname", "luna").commit();

		assertEquals("luna", Common.getStringPlayerPrefs(game, "nickname", "none"));
		assertEquals("none", Common.getStringPlayerPrefs(game, "level", "none"));
	}

	@Test
	public void aPermissionRequestShowsTheNoticeAndReportsOnce() {
		Common.setLanguageName(game, "en");
		List<String> results = new ArrayList<>();
		// Code 7, one permission, a notice text and language de; each result is logged as
		// code|granted.
		PermissionUtil.request(game, 7, new String[] {Manifest.permission.READ_PHONE_STATE}, "Needed to read your number", "de",
				(code, granted) -> results.add(code + "|" + granted));

		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, started).setup();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The notice's button is in German, the language passed to request, even though the app
		// language is en.
		assertEquals("Weiter", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
		// A denial finishes the screen; after pause, stop and destroy the log still holds exactly
		// one result.
		screen.get().onRequestPermissionsResult(7, new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertEquals("[7|false]", results.toString());

		shadowOf(game.getApplication()).clearNextStartedActivities();
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Already granted: no screen starts and the callback reports true at once, with notice
		// text and language both null.
		PermissionUtil.request(game, 8, new String[] {Manifest.permission.READ_PHONE_STATE}, null, null,
				(code, granted) -> results.add(code + "|" + granted));
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals("[7|false, 8|true]", results.toString());

		String[] two = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
		PermissionUtil.request(game, 9, two, null, null, (code, granted) -> results.add(code + "|" + granted));
		screen = Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		// One granted and one denied permission make the whole request report false.
		screen.get().onRequestPermissionsResult(9, two, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		screen.pause().stop().destroy();
		assertEquals("9|false", results.get(2));
	}

	@Test
	public void theDisplaySizeOfAScreenWithoutUnitysView() {
		android.app.Activity plain = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// A bare activity without Unity's view still gets a positive width.
		assertTrue(CommonUtils.isUnity());
		assertTrue(CommonUtils.getDisplaySize(plain).x > 0);
	}
}
