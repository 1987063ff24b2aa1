/*
 * Robolectric tests that drive the auth object from getInstance over a started game activity. They
 * check what reaches Unity through the messages Game.unity lists, the dialogs and windows shown,
 * and the requests Game.requests lists. Each test first runs initAuth and waits for its success
 * message; helpers then perform a UI action, pick the newest message of a given kind and read
 * userType from its JSON. The tests cover guest, ID, social and automatic login, sign-up, guest
 * conversion, my info, logout and refusals. Static settings such as the server property, live mode
 * and GAME_ID are changed in place, so tests that change the server put it back in finally.
 */
package com.galtevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calreza.Luna.AppsFlyerLuna;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.agree.network.HttpHelper.HttpHelperListener;
import com.galtevel.ingamesp.agree.network.HttpHelper.ResultData;
import com.galtevel.ingamesp.cwebview.CWebViewActivity;
import com.galtevel.sdk.GaltevelSDK;
import com.galtevel.sdk.GaltevelSDKUnityPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;

import platformserver.PlatformServer;
import testsupport.Game;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	private AppsFlyerLuna game;
	/**
	 * The same object in every test, so each step of a test acts on whatever state the previous
	 * steps left in it.
	 */
	private final GaltevelAuth auth = GaltevelAuth.getInstance();

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		auth.initAuth(game, GaltevelAuthListenerForUnity.getInstance());
		// Waiting for onInitAuthSuccess makes every test start with initialisation already
		// reported to Unity, which the first test asserts as [true,true].
		Wait.until(() -> !Game.unity("onInitAuthSuccess").isEmpty());
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so the lambdas passed to after may
	 * click, use reflection or parse JSON.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** Carries out the action and waits for the next message of this kind to Unity: its payload. */
	private static String after(String method, Action action) throws Exception {
		// Counted before the action so that older messages of the same kind are not mistaken for
		// its reply: with two onLoginSuccess payloads already logged, it waits for a third and
		// returns that one.
		int before = Game.unity(method).size();
		action.run();
		Wait.until(() -> Game.unity(method).size() > before);
		List<String> all = Game.unity(method);
		return all.get(all.size() - 1);
	}

	private static String userType(String method, Action action) throws Exception {
		// The tests expect userType 2 for a guest, 1 for an ID login, and 3 and 4 for the Facebook
		// and Google buttons.
		return new JSONObject(after(method, action)).getString("userType");
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs whatever falls due, so delayed UI work
		// such as the removal of the login toast happens without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static AlertDialog dialog() {
		// Idles briefly first, so a dialog posted to the main looper is already shown before the
		// latest one is fetched.
		idle(10);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String guestLogin() throws Exception {
		auth.showGuestLoginView();
		AlertDialog popup = dialog();
		assertEquals("Guest Log-in", shadowOf(popup).getTitle().toString());
		// The negative button is the one that goes ahead with the guest login in this popup; the
		// userType of the resulting payload is returned.
		return userType("onLoginSuccess", () -> popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
	}

	private List<View> windows() {
		// Every view added through the window manager, newest last; the login toast is one such
		// window rather than part of an activity.
		return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static void type(android.app.Activity screen, String id, String text) {
		((TextView) Game.view(screen, id)).setText(text);
	}

	private static void awaitMessage(String text) {
		try {
			Wait.until(() -> text.equals(message()));
		} catch (AssertionError e) {
			// On timeout the report gives the dialog text actually shown and every request the
			// server saw, which shows where the flow stopped.
			throw new AssertionError("the dialog says " + message() + " after " + Game.server.requests());
		}
	}

	private static String message() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no AlertDialog has been shown yet; otherwise the message of the newest one, as
		// a string.
		return latest == null ? null : String.valueOf(shadowOf(latest).getMessage());
	}

	private static String title() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == null ? null : String.valueOf(shadowOf(latest).getTitle());
	}

	/** Fills the member screen and sends it; a member that joins gets the completion popup. */
	private static void sendMember(GaltevelMemberActivity member, String id, String password) {
		type(member, "member_gui_id_edt", id);
		type(member, "member_gui_pw_edt", password);
		// The address is built from the ID, so each ID signs up with its own e-mail.
		type(member, "member_gui_email_edt", id + "@luna.test");
		Game.view(member, "member_gui_signup_btn").performClick();
	}

	private GaltevelMemberActivity signUpScreen() {
		auth.showLoginView();
		// The sign-up link opens the member screen for joining; the my info path opens the same
		// screen for conversion.
		Game.view(Game.next(GaltevelLoginGUIActivity.class), "login_gui_sign_up").performClick();
		return Game.next(GaltevelMemberActivity.class);
	}

	@Test
	public void initAuthGivesTheServersLoginKindsOrFailsWhenItCantBeReached() throws Exception {
		// Initialisation reports two flags, both true, after exactly one info request.
		assertEquals("[true,true]", Game.unity("onInitAuthSuccess").toString());
		assertEquals(1, Game.requests("/api/auth/info").size());

		String server = System.getProperty("galtevel.server");
		// An unreachable local port makes the next initAuth fail. setLive(true) is applied again
		// after the property changes, and finally puts both back so that later tests reach the
		// server.
		System.setProperty("galtevel.server", "http://127.0.0.1:1");
		CoreConstants.setLive(true);
		try {
			// The failure payload is the method name itself.
			assertEquals("onInitAuthFailed", after("onInitAuthFailed", () -> auth.initAuth(game, GaltevelAuthListenerForUnity.getInstance())));
		} finally {
			System.setProperty("galtevel.server", server);
			CoreConstants.setLive(true);
		}
	}

	@Test
	public void aGuestLogsInFromThePopupWithAToastAndAutoLoginUsesItsToken() throws Exception {
		assertEquals("2", guestLogin());
		assertFalse(Utils.getInstance().loadAccessToken(game).isEmpty());
		// Right after login the toast is the newest window; 2.1 seconds of looper time later it is
		// gone.
		assertTrue(windows().get(windows().size() - 1) instanceof LoginToastView);
		idle(2100);
		assertFalse(windows().get(windows().size() - 1) instanceof LoginToastView);

		// With a token stored, checkAutoLogin logs the guest in again through one token request.
		assertEquals("2", userType("onLoginSuccess", () -> auth.checkAutoLogin()));
		assertEquals(1, Game.requests("/api/auth/login/token").size());
	}

	@Test
	public void autoLoginWithoutATokenSignsInWithGoogle() throws Exception {
		String login = after("onLoginSuccess", () -> {
			auth.checkAutoLogin();
			// Without a token, the started intent asks for a Google login. Robolectric only
			// records started activities, so the auth activity is built from that intent here.
			Intent intent = Game.nextIntent();
			assertEquals(AuthConstants.LOGIN_INTENT_TYPE_GOOGLE, intent.getIntExtra(AuthConstants.LOGIN_INTENT_TYPE, -1));
			org.robolectric.Robolectric.buildActivity(GaltevelAuthActivity.class, intent).setup();
		});
		assertEquals("4", new JSONObject(login).getString("userType"));
		// extendToken is a JSON string inside the payload, so it is parsed a second time to reach
		// gat.
		assertTrue(new JSONObject(new JSONObject(login).getString("extendToken")).getString("gat").length() > 0);
		assertEquals(1, Game.requests("/api/auth/login/google").size());
	}

	@Test
	public void theLoginScreenLogsInByIdFacebookAndGoogleAfterASignUp() throws Exception {
		GaltevelMemberActivity member = signUpScreen();
		sendMember(member, "luna2026", "secret77");
		awaitMessage(Text.values[30]);
		// Confirming the completion popup reports onReboot with type 1 and finishes the member
		// screen.
		assertEquals("1", userType("onReboot", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
		assertTrue(member.isFinishing());

		auth.showLoginView();
		GaltevelLoginGUIActivity login = Game.next(GaltevelLoginGUIActivity.class);
		type(login, "login_gui_id_edt", "luna2026");
		type(login, "login_gui_pw_edt", "secret77");
		// The same ID and password then log in from the login screen, which finishes.
		assertEquals("1", userType("onLoginSuccess", () -> Game.view(login, "login_gui_login_btn").performClick()));
		assertTrue(login.isFinishing());

		// Each pair is a button id and the userType its login must report.
		for (String[] social : new String[][] {{"login_gui_facebook_btn", "3"}, {"login_gui_google_btn", "4"}}) {
			auth.showLoginView();
			GaltevelLoginGUIActivity screen = Game.next(GaltevelLoginGUIActivity.class);
			assertEquals(social[1], userType("onLoginSuccess", () -> {
				Game.view(screen, social[0]).performClick();
				// The button starts the auth activity, which has to be built for the login to
				// complete.
				Game.next(GaltevelAuthActivity.class);
			}));
		}
	}

	@Test
	public void theMemberScreenChecksTheIdFirstAndTheServerRefusesADuplicate() throws Exception {
		GaltevelMemberActivity member = signUpScreen();
		sendMember(member, "1luna", "secret77");
		// The ID 1luna is refused on the device: a dialog shows and no join request is sent.
		assertEquals(Text.values[76], shadowOf(dialog()).getMessage().toString());
		assertTrue(Game.requests("/api/auth/join/galtevel").isEmpty());

		sendMember(member, "moonlight", "secret77");
		awaitMessage(Text.values[30]);
		// A second member screen sending the same ID reaches the server, which refuses it, so two
		// join requests are logged in all.
		sendMember(signUpScreen(), "moonlight", "secret88");
		awaitMessage(Text.values[80]);
		assertEquals(2, Game.requests("/api/auth/join/galtevel").size());
	}

	@Test
	public void aGuestConvertsByIdFacebookOrGoogleAndMyInfoSendsAGuestToConvert() throws Exception {
		guestLogin();
		auth.showMyInfoWebView();
		// For a guest, my info opens the member screen with IS_JOIN false instead of a web page.
		Intent convert = Game.nextIntent();
		assertEquals(GaltevelMemberActivity.class.getName(), convert.getComponent().getClassName());
		assertFalse(convert.getBooleanExtra(AuthConstants.IS_JOIN, true));
		// The recorded intent is built into the activity here, because Robolectric does not launch
		// it.
		sendMember(org.robolectric.Robolectric.buildActivity(GaltevelMemberActivity.class, convert).setup().get(), "starguest", "secret77");
		awaitMessage(Text.values[30]);
		assertEquals("1", userType("onReboot", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
		// A conversion by ID makes one request to the convert path.
		assertEquals(1, Game.requests("/api/auth/convert/galtevel").size());

		for (String[] social : new String[][] {{"member_gui_facebook_btn", "3"}, {"member_gui_google_btn", "4"}}) {
			// Each round starts from a fresh guest login, type 2, before converting.
			assertEquals("2", guestLogin());
			auth.showConvertMember();
			GaltevelMemberActivity member = Game.next(GaltevelMemberActivity.class);
			assertEquals(social[1], userType("onReboot", () -> {
				Game.view(member, social[0]).performClick();
				Game.next(GaltevelAuthActivity.class);
			}));
		}
	}

	@Test
	public void myInfoOpensTheMembersPageWithTheNationCodeTheGameSet() throws Exception {
		// Game id 7 and language en; the nation code is set separately through the Unity plugin.
		GaltevelSDK.Core.initCore(game, 7, 1, "en", 3, 5, 0);
		GaltevelSDKUnityPlugin.Core.setNationCode("KR");
		auth.showLoginView();
		GaltevelLoginGUIActivity login = Game.next(GaltevelLoginGUIActivity.class);
		after("onLoginSuccess", () -> {
			Game.view(login, "login_gui_facebook_btn").performClick();
			Game.next(GaltevelAuthActivity.class);
		});

		auth.showMyInfoWebView();
		Intent intent = Game.nextIntent();
		assertEquals(CWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("webViewType", 0));
		String postData = intent.getStringExtra("postData");
		// The first two characters of postData are skipped before URL-decoding and decryption; the
		// JSON inside holds the nation code under n.
		assertEquals("KR", PlatformServer.decrypt(URLDecoder.decode(postData.substring(2), "UTF-8")).getAsJsonObject().get("n").getAsString());
		// Posting that data to the page address checks that the server renders the member's page
		// for that nation.
		String page = Game.fetch(intent.getStringExtra("webViewUrl"), postData);
		assertTrue(page.contains("Nation KR") && page.contains("Luna Fan"));
	}

	@Test
	public void theTermsPrivacyFindIdAndFindPasswordPagesOpen() throws Exception {
		auth.showLoginView();
		GaltevelLoginGUIActivity login = Game.next(GaltevelLoginGUIActivity.class);
		Game.view(login, "login_gui_find_id").performClick();
		// The find pages are built on AUTH_WEB_URL with the language segment en.
		assertEquals(CoreConstants.BaseURL.AUTH_WEB_URL + "/en/User/FindID", Game.nextIntent().getStringExtra("webViewUrl"));
		Game.view(login, "login_gui_find_pw").performClick();
		assertEquals(CoreConstants.BaseURL.AUTH_WEB_URL + "/en/User/FindPassword", Game.nextIntent().getStringExtra("webViewUrl"));

		Game.view(login, "login_gui_sign_up").performClick();
		GaltevelMemberActivity member = Game.next(GaltevelMemberActivity.class);
		for (String[] link : new String[][] {{"member_gui_terms", "Article 1"}, {"member_gui_policy", "Information we collect"}}) {
			Game.view(member, link[0]).performClick();
			com.galtevel.auth.agree.AgreeDetailActivity detail = Game.next(com.galtevel.auth.agree.AgreeDetailActivity.class);
			// The detail text fills in asynchronously, so the view tree is polled for a phrase of
			// the expected page.
			Wait.until(() -> contains(detail.getWindow().getDecorView(), link[1]));
		}
	}

	private static boolean contains(View v, String text) {
		// True on the first TextView under v whose text contains the given string.
		for (TextView t : Game.views(v, TextView.class)) {
			if (t.getText().toString().contains(text)) return true;
		}
		return false;
	}

	@Test
	public void logoutEndsTheSessionWithAToast() throws Exception {
		guestLogin();
		String session = Utils.getInstance().loadSessionToken(game);
		// Lets the login toast expire, so the newest window afterwards is the logout toast.
		idle(2100);
		// The toast is a window of its own, whose slide a device plays as it draws it.
		ShadowView.setUseRealViewAnimations(true);
		try {
			assertEquals("ok", after("onLogoutSuccess", () -> auth.logout(game)));
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
		// The logout body carries the session token saved at login, and the stored access token is
		// emptied.
		assertTrue(Game.requests("/api/auth/logout").get(0).body.contains(session));
		assertTrue(Utils.getInstance().loadAccessToken(game).isEmpty());
		LoginToastView toast = (LoginToastView) windows().get(windows().size() - 1);
		assertNotNull(Game.withText(toast, Text.values[29]));
		// With real animations on, the toast holds an AnimationSet for its slide.
		assertTrue(toast.getAnimation() instanceof android.view.animation.AnimationSet);
	}

	@Test
	public void anUnreadableReplyOrARefusedFollowUpLoginEndsInTheErrorPopup() throws Exception {
		ResultData unreadable = new ResultData();
		unreadable.resultBody = "<html>";
		unreadable.resultMsg = "200 OK";
		// The private listeners are taken by reflection and given a 200 reply whose body is not
		// JSON; login and join each show their own error message.
		HttpHelperListener login = Game.field(auth, "mHttpHelperListener");
		login.onSuccess(unreadable);
		assertEquals(Text.values[50], message());
		HttpHelperListener join = Game.field(auth, "mJoinHttpHelperListener");
		join.onSuccess(unreadable);
		assertEquals(Text.values[27], message());

		// A join (111) or convert (121) by ID whose follow-up login the server refuses: a blocked member.
		ResultData joined = new ResultData();
		joined.resultBody = "{\"result\":0}";
		for (int requestType : new int[] {111, 121}) {
			// Sets mRequestType to the loop's type, marked by null in the table, then the ID and
			// password used by the follow-up login, which the server refuses.
			for (String[] field : new String[][] {{"mRequestType", null}, {"galtevelId", "blocked01"}, {"galtevelPw", "secret12"}}) {
				java.lang.reflect.Field f = GaltevelAuth.class.getDeclaredField(field[0]);
				f.setAccessible(true);
				f.set(auth, field[1] == null ? (Object) requestType : field[1]);
			}
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			join.onSuccess(joined);
			// The follow-up login is asynchronous, so the wait is for a dialog other than the one
			// shown before.
			Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			assertEquals(Text.values[23], message());
		}
		// Neither refused case sent onReboot.
		assertTrue(Game.unity("onReboot").isEmpty());
	}

	@Test
	public void refusalsReachTheGameAsLoginFailedBlockedOrMaintenance() throws Exception {
		auth.showLoginView();
		GaltevelLoginGUIActivity login = Game.next(GaltevelLoginGUIActivity.class);
		type(login, "login_gui_id_edt", "blocked01");
		type(login, "login_gui_pw_edt", "wrong-password");
		Game.view(login, "login_gui_login_btn").performClick();
		awaitMessage(Text.values[50]);
		// Closing the popup reports onFailure: a wrong password gives 1, a blocked account 4 and
		// maintenance 3.
		assertEquals("1", after("onFailure", () -> dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()));

		type(login, "login_gui_pw_edt", "secret12");
		Game.view(login, "login_gui_login_btn").performClick();
		Wait.until(() -> String.valueOf(message()).contains("Use of unauthorized programs"));
		assertEquals("4", after("onFailure", () -> dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()));

		// With game id 9, the guest login is answered with server maintenance.
		CoreConstants.GAME_ID = 9;
		auth.showGuestLoginView();
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> "Server maintenance".equals(title()));
		assertEquals("3", after("onFailure", () -> dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()));
	}
}
