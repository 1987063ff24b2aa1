/*
 * Robolectric tests of the in-game services facade built over a started game: agreement, notice,
 * coupon, web page, VIP, floating menu, exit popup, offer wall, full banner and banner cache.
 * Listeners write into the shared calls list, so a test checks both which callbacks ran and in
 * what order. Screens the facade starts are picked up with Game.next or built from
 * Game.nextIntent, private fields and listeners are reached by reflection, and server traffic is
 * checked through Game.requests. Static CoreConstants such as GAME_ID, USER_KEY and the start-up
 * flags are set in place to steer what the server answers.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calreza.Luna.AppsFlyerLuna;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.agree.AgreeActivity;
import com.galtevel.ingamesp.agree.AgreeDetailActivity;
import com.galtevel.ingamesp.agree.network.HttpHelper.HttpHelperListener;
import com.galtevel.ingamesp.agree.network.HttpHelper.ResultData;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.cwebview.CWebViewActivity;
import com.galtevel.ingamesp.exitpopup.ExitPopupActivity;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.ButtonItem;
import com.galtevel.ingamesp.floating.FloatingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import platformserver.PlatformServer;
import testsupport.Game;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class InGameServicesTest {
	private AppsFlyerLuna game;
	private GaltevelInGameSP igs;
	/**
	 * Shared by every listener below; entries such as move stage_5 or user F record a callback
	 * together with its argument.
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		// A new facade for each test, over the started game.
		igs = new GaltevelInGameSP(game);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the agreement screen and waits until both texts have loaded. */
	private AgreeActivity openAgreement() {
		// The only sign that the agreement has ended is the closed entry this listener adds.
		igs.showAgreement(() -> calls.add("closed"));
		AgreeActivity agree = Game.next(AgreeActivity.class);
		// 600 ms of looper time lets the screen finish its posted layout before its web views are
		// looked up.
		idle(600);
		WebView terms = (WebView) Game.view(agree, "agree_scroll_1");
		WebView privacy = (WebView) Game.view(agree, "agree_scroll_2");
		// Both texts arrive through loadDataWithBaseURL; the screen counts as ready once each view
		// has had one such load.
		Wait.until(() -> shadowOf(terms).getLastLoadDataWithBaseURL() != null && shadowOf(privacy).getLastLoadDataWithBaseURL() != null);
		return agree;
	}

	@Test
	public void theAgreementLoadsBothTextsSendsItAndClosesOnce() throws Exception {
		AgreeActivity agree = openAgreement();
		WebView privacy = (WebView) Game.view(agree, "agree_scroll_2");
		assertTrue(shadowOf(privacy).getLastLoadDataWithBaseURL().data.contains("Information we collect"));

		Game.view(agree, "agree_more_1_button").performClick();
		Intent detail = Game.nextIntent();
		assertEquals(AgreeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries entry 48 as its title.
		assertEquals(Text.values[48], detail.getStringExtra("agreeTitle"));
		// The system may bring the detail screen back alone, in a new process.
		AgreeActivity.PACKAGE_NAME = null;
		// With the static package name cleared, the detail screen must still show its title from
		// the intent alone.
		assertNotNull(Game.withText(Robolectric.buildActivity(AgreeDetailActivity.class, detail).setup().get().getWindow().getDecorView(), Text.values[48]));
		// Restored so the remaining steps run as in one process.
		AgreeActivity.PACKAGE_NAME = game.getPackageName();

		Game.view(agree, "agree_check_1").performClick();
		Game.view(agree, "agree_check_2").performClick();
		Game.view(agree, "agree_bottom_button").performClick();
		// Sending shows a progress dialog first; the wait is for the result dialog that follows
		// it.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals(1, Game.requests("/api/auth/phone/agree").size());
		// The server keeps the agreement per device, and it was stored for game 7.
		assertEquals(7, Game.server.agreement(Game.DEVICE).get("GameId").getAsInt());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		// Confirming closes the screen and calls the listener once.
		assertEquals("[closed]", calls.toString());
		assertTrue(agree.isFinishing());
		// The agreement flag is kept in preferences for later runs.
		assertTrue(game.getSharedPreferences("galtevel.pref.sms_agreement", Context.MODE_PRIVATE).getBoolean("isServiceAgree2", false));

		igs.showAgreement(() -> calls.add("again"));
		// With the flag set, showAgreement calls the listener at once and starts no screen.
		assertEquals("[closed, again]", calls.toString());
		assertNull(Game.nextIntent());
	}

	@Test
	public void theAgreementNeedsBothBoxesAndStaysOpenWhenTheServerRefuses() throws Exception {
		AgreeActivity agree = openAgreement();
		Game.view(agree, "agree_bottom_button").performClick();
		// With no box ticked, then with only the first, each attempt shows its own message and
		// neither reaches the server.
		assertEquals(Text.values[64], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Game.view(agree, "agree_check_1").performClick();
		Game.view(agree, "agree_bottom_button").performClick();
		assertEquals(Text.values[65], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Game.requests("/api/auth/phone/agree").isEmpty());

		// Game id 99 makes the server refuse; the screen stays open and the listener is not
		// called.
		CoreConstants.GAME_ID = 99;
		Game.view(agree, "agree_check_2").performClick();
		Game.view(agree, "agree_bottom_button").performClick();
		Wait.until(() -> Text.values[27].equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(1, Game.requests("/api/auth/phone/agree").size());
		assertTrue(calls.isEmpty());
		assertFalse(agree.isFinishing());
	}

	@Test
	public void theNoticeOpensFromTheSecondCallWhenTheFlagIsOff() throws Exception {
		CoreConstants.IsNoticeVisibleOnAppStarted = false;
		igs.showNewsWebViewWithNotice();
		// With the start-up flag off, the first call opens nothing.
		assertNull(Game.nextIntent());

		igs.showNewsWebViewWithNotice();
		CWebViewActivity notice = Game.next(CWebViewActivity.class);
		Intent intent = notice.getIntent();
		// The second call opens notice type 1 on board 1 with the NEWS title.
		assertEquals(1, intent.getIntExtra("webViewType", 0));
		assertEquals(CoreConstants.BaseURL.NOTICE_URL + "/Board/List?boardId=1", intent.getStringExtra("webViewUrl"));
		assertNotNull(Game.withText(notice.getWindow().getDecorView(), "NEWS"));
		String page = Game.fetch(intent.getStringExtra("webViewUrl"), intent.getStringExtra("postData"));
		assertTrue(page.contains("Winter update"));
	}

	@Test
	public void couponsNeedAUserKeyAndTheirPageShowsTheUsersCoupons() throws Exception {
		igs.showCoupon();
		// Without a user key, showCoupon starts nothing.
		assertNull(Game.nextIntent());

		CoreConstants.USER_KEY = "1001";
		igs.showCoupon();
		Intent intent = Game.nextIntent();
		assertEquals(3, intent.getIntExtra("webViewType", 0));
		String postData = intent.getStringExtra("postData");
		// Two characters are skipped and the rest is URL-decoded and decrypted; the user key
		// travels under Uk.
		assertEquals("1001", PlatformServer.decrypt(URLDecoder.decode(postData.substring(2), "UTF-8")).getAsJsonObject().get("Uk").getAsString());
		String page = Game.fetch(intent.getStringExtra("webViewUrl"), postData);
		assertTrue(page.contains("LUNAWINTER") && page.contains("1001"));

		java.util.Locale device = java.util.Locale.getDefault();
		// Under an Arabic locale the sent time must still use ASCII digits in the shape of the
		// pattern below; finally puts the device locale back for the other tests.
		java.util.Locale.setDefault(new java.util.Locale("ar", "EG"));
		try {
			igs.showCoupon();
		} finally {
			java.util.Locale.setDefault(device);
		}
		postData = Game.nextIntent().getStringExtra("postData");
		String sent = PlatformServer.decrypt(URLDecoder.decode(postData.substring(2), "UTF-8")).getAsJsonObject().get("Dt").getAsString();
		assertTrue(sent, sent.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void webPagesOpenInTheViewWithTheirTitleOrInTheBrowser() {
		igs.showWebPageWebView("http://luna.example/event");
		CWebViewActivity page = Game.next(CWebViewActivity.class);
		assertNotNull(Game.withText(page.getWindow().getDecorView(), "EVENT"));
		// The one-argument form titles the page EVENT and loads the URL as given.
		assertEquals("http://luna.example/event", shadowOf(web(page)).getLastLoadedUrl());

		// A given title replaces the default one.
		igs.showWebPageWebView("http://luna.example/guide", "Guide");
		page = Game.next(CWebViewActivity.class);
		assertNotNull(Game.withText(page.getWindow().getDecorView(), "Guide"));

		igs.showWebPageWebView("http://luna.example/shop?browser=true");
		// A URL with browser=true becomes an ACTION_VIEW intent for the system browser instead of
		// opening in the web view.
		Intent browser = Game.nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://luna.example/shop?browser=true", browser.getDataString());
	}

	private static WebView web(android.app.Activity activity) {
		try {
			// Reads the private web view; a reflection failure becomes an AssertionError, so
			// callers need no throws clause.
			return Game.field(activity, "mWebView");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theVipPageIsTheUsersOwn() throws Exception {
		CoreConstants.USER_KEY = "1001";
		igs.showVipWebView();
		CWebViewActivity vip = Game.next(CWebViewActivity.class);
		String url = shadowOf(web(vip)).getLastLoadedUrl();
		// The VIP URL carries the game id as GID and the user key as Uno.
		assertTrue(url.startsWith(CoreConstants.BaseURL.VIP_URL + "?GID=7&Uno=1001"));
		assertTrue(Game.fetch(url, null).contains("User 1001 of game 7: <b>Member</b>"));
	}

	private final FloatingListener floatingListener = new FloatingListener() {
		public void onFailure() {
			calls.add("failure");
		}

		public void onSucess() {
			calls.add("success");
		}
	};

	@Test
	public void theFloatingMenuLoadsShowsOpensAButtonsPageAndHides() throws Exception {
		igs.initFloatingMenu(0, 50, floatingListener);
		// After loading, the menu list and its one icon were each requested once, and the icon was
		// saved under the files directory by language.
		igs.requestFloatingMenuInfo();
		Wait.until(() -> !calls.isEmpty());
		assertEquals("[success]", calls.toString());
		assertEquals(1, Game.requests("/floating/menu/list/7").size());
		assertEquals(1, Game.requests("/img/fm/en/notice.png").size());
		assertTrue(new File(game.getFilesDir(), "galtevel/ingamesp/fm/image/icon/en/notice.png").isFile());

		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		// Windows are counted before showing, since the game may already own some.
		int screens = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size();
		igs.showFloatingMenu();
		idle(100);
		List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		// Showing adds two windows.
		assertEquals(screens + 2, windows.size());
		View monster = Game.field(com.galtevel.ingamesp.floating.GaltevelFloating.getInstance(), "mMonsterIcon");
		// A down and an up at the same point make a tap on the icon, which opens the buttons
		// window as the newest one.
		monster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		monster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(100);
		windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		ButtonItem notice = Game.views(windows.get(windows.size() - 1), ButtonItem.class).get(0);
		((ViewGroup) notice).getChildAt(0).performClick();
		// The notice button opens web view type 1.
		assertEquals(1, Game.nextIntent().getIntExtra("webViewType", 0));

		igs.hideFloatingMenu();
		idle(100);
		// Hiding removes both windows.
		assertEquals(screens, ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size());

		igs.destroy();
		// After destroy, showing adds no window.
		igs.showFloatingMenu();
		idle(100);
		assertEquals(screens, ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size());
	}

	@Test
	public void theFloatingMenuFailsOnAnEmptyReplyAndShowsOnlyOnceLoaded() throws Exception {
		igs.initFloatingMenu(0, 50, floatingListener);
		HttpHelperListener http = Game.field(com.galtevel.ingamesp.floating.GaltevelFloating.getInstance(), "mHttpListener");
		ResultData reply = new ResultData();
		reply.resultBody = "";
		// An empty body fed straight to the private HTTP listener reports failure.
		http.onSuccess(reply);
		assertEquals("[failure]", calls.toString());

		// An icon still downloading from a slow server: the menu waits for it.
		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		int screens = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size();
		// A socket that is bound but never answers keeps the icon download pending, and the menu
		// must not show meanwhile.
		try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) {
			reply.resultBody = "{\"Result\":0,\"Data\":[{\"ButtonNo\":1,\"ButtonCode\":2,\"LanguageCode\":\"en\",\"ImageUrl\":\"http://127.0.0.1:"
					+ slow.getLocalPort() + "/img/fm/en/slow.png\"}]}";
			http.onSuccess(reply);
			igs.showFloatingMenu();
			idle(100);
			assertEquals(screens, ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size());
		}
		// After the socket closes, the pending load ends with a second callback.
		Wait.until(() -> calls.size() == 2);
	}

	/**
	 * Game.field without checked exceptions, for use inside Wait.until lambdas.
	 */
	private static Object field(Object owner, String name) {
		try {
			return Game.field(owner, name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private final ExitPopupListener exitListener = new ExitPopupListener() {
		public void exitApplication() {
			calls.add("exit");
		}

		public void onPopupDismissed() {
			calls.add("dismissed");
		}
	};

	@Test
	public void theExitPopupShowsTheServersBannerAndReportsExitOrDismiss() throws Exception {
		igs.initExitPopup(exitListener);
		igs.requestExitPopupInfo();
		Object exitPopup = Game.field(igs, "mExitPopup");
		// The popup can show only once its banner bitmap and its more-game item are both set,
		// which takes one exit list request and one promotion info request.
		Wait.until(() -> field(exitPopup, "mBannerBitmap") != null && field(exitPopup, "mMoreGameItem") != null);
		assertEquals(1, Game.requests("/banner/Exit/List/7").size());
		assertEquals(1, Game.requests("/banner/Promotion/Info").size());

		igs.showExitPopup();
		ActivityController<ExitPopupActivity> popup = Robolectric.buildActivity(ExitPopupActivity.class, Game.nextIntent()).setup();
		ImageView banner = Game.field(popup.get(), "mBannerImageView");
		// The shown bitmap is the server's banner, checked by its top-left pixel.
		assertEquals(0xFFC62828, ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0));
		// Clicking the view with entry 58 finishes the popup and reports exit only.
		Game.withText(popup.get().getWindow().getDecorView(), Text.values[58]).performClick();
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		assertEquals("[exit]", calls.toString());

		igs.showExitPopup();
		popup = Robolectric.buildActivity(ExitPopupActivity.class, Game.nextIntent()).setup();
		// Entry 53 finishes it without exiting and reports dismissed.
		Game.withText(popup.get().getWindow().getDecorView(), Text.values[53]).performClick();
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		assertEquals("[exit, dismissed]", calls.toString());

		// A promotion link that came without its address opens nothing.
		com.galtevel.ingamesp.util.LinkUtils.getInstance().goLink(game, com.galtevel.ingamesp.util.LinkUtils.LINKTYPE_PROMOTION, null, 201, "1001", 3, 5);
	}

	@Test
	public void aNewExitPopupRequestKeepsTheDefaultBannerThatAnOpenPopupShows() throws Exception {
		// Game id 8 is served the default banner.
		CoreConstants.GAME_ID = 8;
		igs.initExitPopup(exitListener);
		igs.requestExitPopupInfo();
		Wait.until(() -> Game.requests("/banner/Promotion/Info").size() == 1);
		idle(100);
		igs.showExitPopup();
		ExitPopupActivity popup = Game.next(ExitPopupActivity.class);
		ImageView banner = Game.field(popup, "mBannerImageView");
		Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();

		igs.requestExitPopupInfo();
		// A new request while the popup is open must not recycle the bitmap it shows.
		assertFalse(shown.isRecycled());
	}

	@Test
	public void theOfferWallPageClosesByItsScriptOrLinkAndTheLaunchLogArrives() throws Exception {
		CoreConstants.USER_KEY = "1001";
		igs.showOfferWall();
		CWebViewActivity wall = Game.next(CWebViewActivity.class);
		Intent intent = wall.getIntent();
		assertEquals(4, intent.getIntExtra("webViewType", 0));
		// makeOfferWallPostData is private, so it is invoked by reflection to post the page's own
		// data.
		java.lang.reflect.Method postData = CWebViewActivity.class.getDeclaredMethod("makeOfferWallPostData");
		postData.setAccessible(true);
		assertTrue(Game.fetch(CoreConstants.BaseURL.OFFER_WALL_URL, (String) postData.invoke(wall)).contains("Play Star Rally"));
		// The bridge the page sees exposes CloseWeb as a JavaScript interface; calling it finishes
		// the screen.
		Object bridge = shadowOf(web(wall)).getJavascriptInterface("galtevel");
		java.lang.reflect.Method closeWeb = bridge.getClass().getMethod("CloseWeb");
		assertTrue(closeWeb.isAnnotationPresent(JavascriptInterface.class));
		closeWeb.setAccessible(true);
		closeWeb.invoke(bridge);
		assertTrue(wall.isFinishing());

		igs.showOfferWall();
		wall = Game.next(CWebViewActivity.class);
		shadowOf(web(wall)).getWebViewClient().shouldOverrideUrlLoading(web(wall), "closeweb://close");
		assertTrue(wall.isFinishing());

		igs.sendLogForOfferWall(3);
		Wait.until(() -> Game.requests("/offerwall/log").size() == 1);
		String body = Game.requests("/offerwall/log").get(0).body;
		// The first and last characters are dropped before decryption; RunningTypeId echoes the 3
		// passed in.
		assertEquals(3, PlatformServer.decrypt(body.substring(1, body.length() - 1)).getAsJsonObject().get("RunningTypeId").getAsInt());
	}

	/**
	 * Records each callback together with its argument.
	 */
	private final FullBannerListener bannerListener = new FullBannerListener() {
		public void onMoveInGame(String link) {
			calls.add("move " + link);
		}

		public void closeFullBannerUser(String type) {
			calls.add("user " + type);
		}

		public void closeFullBannerNothing(String type) {
			calls.add("nothing " + type);
		}
	};

	/** Shows a banner and waits for its first image. */
	private Object showBanner(String type) throws Exception {
		// Counted first, so the wait below is for this call's own request.
		int before = Game.requests("/banner/Promotion/Info").size();
		igs.showFullBanner(type, bannerListener);
		idle(10);
		Object banner = Game.field(igs, "mAdFull");
		// The wait ends after a new promotion request, once a callback has fired or an image
		// shows, so it covers empty and filled banners alike.
		Wait.until(() -> Game.requests("/banner/Promotion/Info").size() > before && (!calls.isEmpty() || image(banner) != null));
		return banner;
	}

	private static Bitmap image(Object banner) {
		try {
			ImageView img = Game.field(banner, "img_full");
			// Null until the view holds a bitmap drawable.
			return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap() : null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The banner's X, the image view showing the close bitmap. */
	private static View closeButton(Object banner) throws ReflectiveOperationException {
		// Found by bitmap identity: the close button is the image view showing that same Bitmap
		// object.
		Bitmap x = Game.field(banner, "mCloseXBitmap");
		for (ImageView v : Game.views((View) banner, ImageView.class)) {
			if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() == x) return v;
		}
		throw new AssertionError("no close button");
	}

	@Test
	public void theFullBannerShowsItemsMovesInGameAndClosesByTheUser() throws Exception {
		CoreConstants.IsBannerVisibleOnAppStarted = false;
		// With the start-up flag off, the first call ends at once with nothing and the type
		// unchanged; banners that are shown report the type without its X_ prefix.
		igs.showFullBanner("X_F", bannerListener);
		assertEquals("[nothing X_F]", calls.toString());
		calls.clear();

		Object banner = showBanner("X_F");
		// The banner type goes to the server as BT F.
		assertTrue(Game.requests("/banner/Promotion/Info").get(0).body.contains("\"BT\":\"F\""));
		Bitmap first = image(banner);
		((View) Game.field(banner, "img_full")).performClick();
		// The first item's image opens its link in the browser.
		assertEquals("http://luna.example/event/winter", Game.nextIntent().getDataString());

		closeButton(banner).performClick();
		Wait.until(() -> image(banner) != first);
		((View) Game.field(banner, "img_full")).performClick();
		// Closing the first item brings the next one; its click moves in game, and the run then
		// ends as a user close.
		assertEquals("[move stage_5, user F]", calls.toString());
	}

	@Test
	public void aBannerWhoseLoadFailsClosesAndLoadsAgain() throws Exception {
		Object banner = showBanner("X_F");
		Bitmap first = image(banner);
		closeButton(banner).performClick();
		Wait.until(() -> image(banner) != first);
		closeButton(banner).performClick();
		// Two closes step through both items and end the run with one user close.
		assertEquals("[user F]", calls.toString());
		idle(10);

		// A reload that can't reach the server shows the list loaded before, which the user closes.
		String server = System.getProperty("galtevel.server");
		System.setProperty("galtevel.server", "http://127.0.0.1:1");
		CoreConstants.setLive(true);
		try {
			((com.galtevel.ingamesp.banner.FullBannerView) banner).asyncLoadAd();
			// With the server unreachable, the reload still shows the list loaded before.
			Wait.until(() -> ((View) field(banner, "rlayout")).getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("galtevel.server", server);
			CoreConstants.setLive(true);
		}
		Bitmap again = image(banner);
		closeButton(banner).performClick();
		Wait.until(() -> image(banner) != again);
		closeButton(banner).performClick();
		assertEquals("[user F, user F]", calls.toString());

		// The second item's image is missing: the first one goes and a reload asks the server again.
		calls.clear();
		Object missing = showBanner("X_M");
		closeButton(missing).performClick();
		Wait.until(() -> !calls.isEmpty());
		// Type M's second image is missing: closing the first ends the run with nothing M and
		// hides the layout.
		assertEquals("[nothing M]", calls.toString());
		assertEquals(View.GONE, ((View) field(missing, "rlayout")).getVisibility());
		int requests = Game.requests("/banner/Promotion/Info").size();
		((com.galtevel.ingamesp.banner.FullBannerView) missing).asyncLoadAd();
		// Reloading that view asks the server again.
		Wait.until(() -> Game.requests("/banner/Promotion/Info").size() > requests);
	}

	@Test
	public void aCachedBannerImageIsSharedUnderItsJpgName() throws Exception {
		java.lang.reflect.Constructor<com.galtevel.ingamesp.banner.image.ImageHardCache> make =
				com.galtevel.ingamesp.banner.image.ImageHardCache.class.getDeclaredConstructor(Context.class);
		// The cache's constructor is private; after a save, the share URI for that URL points to
		// an existing file.
		make.setAccessible(true);
		com.galtevel.ingamesp.banner.image.ImageHardCache cache = make.newInstance(game);
		cache.saveCacheFile("http://luna.example/banner.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(new File(cache.getShareUri("http://luna.example/banner.png").getPath()).isFile());
	}

	/** How many times the banner of this promotion was logged as shown. */
	private static int impressions(int pid) {
		int n = 0;
		for (PlatformServer.Request r : Game.requests("/banner/Log")) {
			// Counts raw body matches, so the key order type, id, action has to match what is
			// sent.
			if (r.body.contains("\"type\":1,\"id\":" + pid + ",\"action\":2")) n++;
		}
		return n;
	}

	@Test
	public void aBannerCheckedForTodayIsSkippedAndNoItemsMeansNothing() throws Exception {
		Object banner = showBanner("X_F");
		((View) Game.field(banner, "imgBtnCheck")).performClick();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The check box stores today as yyyyMMdd for promotion 101 in the local database.
		assertEquals(today, new com.galtevel.ingamesp.banner.database.DBSelect(game).Select("101"));

		calls.clear();
		showBanner("X_F");
		Wait.until(() -> impressions(102) == 1);
		// On the next run 101 is skipped: 102 gets its first impression and 101 stays at one.
		assertEquals(1, impressions(101));
		calls.clear();
		showBanner("X_Z");
		// Type Z has no items, so it ends with nothing Z.
		assertEquals("[nothing Z]", calls.toString());
	}
}
