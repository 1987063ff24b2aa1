package com.galtevel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.BillingStoreService;
import com.calreza.Luna.AppsFlyerLuna;
import com.galtevel.pay.googleplay.GooglePayActivity;
import com.galtevel.pay.nstore.NStorePayActivity;
import com.galtevel.sdk.GaltevelSDKUnityPlugin;
import com.nhn.android.appstore.iap.cpa.NIAPCPAActivity;
import com.nhn.android.appstore.iap.cpa.NIAPCPAManager;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.mgc.cpa.CPACommonEventListener;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.Game;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private AppsFlyerLuna game;
	private GaltevelPay pay;
	private final List<String> results = new ArrayList<>();
	/**
	 * Only appends to results, so a test can compare sizes before and after a call to see whether
	 * the callback has fired.
	 */
	private final IPayCallback callback = new IPayCallback() {
		public void onSuccess(PayInfo payInfo) {
			results.add("paid " + payInfo.toJsonString());
		}

		public void onFailed(int errorCode, String errorDetailCode, String errorMessage) {
			results.add("failed " + errorCode + " " + errorDetailCode);
		}
	};

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		pay = new GaltevelPay(game);
	}

	@After
	public void unpaid() {
		BillingStoreService.paymentsApproved = false;
		NIAPActivity.paymentsApproved = false;
	}

	/** One payment; the store's activity, if it has one, runs as the system would start it. */
	private String buy(String productId, int type, String info, String option, Class<? extends android.app.Activity> storeActivity) throws Exception {
		// The size before the call lets the wait below notice the one new line this payment adds,
		// even when earlier payments already filled the list.
		int before = results.size();
		pay.pay(productId, type, info, option, callback);
		// Running the main looper's queued work lets pay post whatever starts the store screen
		// before the screen is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		if (storeActivity != null) Game.next(storeActivity);
		Wait.until(() -> results.size() > before);
		// Keeps consecutive payments at least 1100 ms apart; tests that pay by hand sleep the same
		// amount.
		Thread.sleep(1100);
		// The list only grows, so the last line is this payment's result.
		return results.get(results.size() - 1);
	}

	/** How many payment logs of this kind the server got. */
	private static int traces(String logType) {
		int n = 0;
		// A server request may carry several log records, so the count goes through every record
		// of every request to the trace endpoint.
		for (platformserver.PlatformServer.Request r : Game.requests("/iap/api/AiapTraces")) {
			try {
				JSONArray logs = new JSONArray(r.body);
				for (int i = 0; i < logs.length(); i++) {
					if (logs.getJSONObject(i).getString("logType").equals(logType)) n++;
				}
			} catch (org.json.JSONException e) {
				// An unreadable request body fails the test here, so a malformed trace can never
				// pass as a count of zero.
				throw new AssertionError(e);
			}
		}
		return n;
	}

	@Test
	public void initPayPreparesTheStorageOfEachStore() throws Exception {
		for (int store : new int[] {2, 5, 7, 10}) {
			pay.initPay(store, "APPCODE", "public-key", false, true);
			// The file name ends in the store number, so store 5 gets unfinshed_payinfos_5 and
			// each store keeps its own list.
			assertTrue(new File(game.getFilesDir(), "galtevel/pay/unfinshed_payinfos_" + store).isFile());
		}
		// A list left broken by a write that was cut short starts over.
		java.nio.file.Files.write(new File(game.getFilesDir(), "galtevel/pay/unfinshed_payinfos_10").toPath(), "W3siW".getBytes());
		// Store 10 was the last one set up, so the damaged file is the one this call reads.
		assertEquals("[]", pay.getUnfinishedPayInfosAsString());
	}

	@Test
	public void aGooglePaymentEndsUnpaidByDefaultAndAPaidOneIsKeptUntilDeleted() throws Exception {
		pay.initPay(5, "APPCODE", "public-key", false, true);
		// Approval is off after setUp, so this payment fails with code 1 and detail -1005.
		assertEquals("failed 1 -1005", buy("gem_100", 1, "", "payload-1", GooglePayActivity.class));

		BillingStoreService.paymentsApproved = true;
		String paid = buy("gem_100", 1, "", "payload-2", GooglePayActivity.class);
		// substring(5) strips the five characters "paid " and leaves the PayInfo JSON.
		JSONObject info = new JSONObject(paid.substring(5));
		assertEquals("gem_100", info.getString("productId"));
		assertEquals("payload-2", info.getString("optionResult"));
		assertTrue(new JSONObject(info.getString("receipt")).has("INAPP_PURCHASE_DATA"));
		Wait.until(() -> traces("iap-sdk-pay") == 1);

		PayInfo[] unfinished = pay.getUnfinishedPayInfos();
		assertEquals(1, unfinished.length);
		assertEquals(info.getString("orderId"), unfinished[0].orderId);
		// An order id not in the list deletes nothing, so one entry stays.
		pay.deletePayInfo("GPA.unknown");
		assertEquals(1, new JSONArray(pay.getUnfinishedPayInfosAsString()).length());
		pay.deletePayInfo(info.getString("orderId"));
		assertEquals("[]", pay.getUnfinishedPayInfosAsString());
		// Two deletes give two delete logs; getUnfinishedPayInfos here and the two string reads
		// give three list logs.
		Wait.until(() -> traces("iap-sdk-delete_payinfo") == 2 && traces("iap-sdk-get_unfinshed_payinfos") == 3);
		assertEquals(1, traces("iap-sdk-pay"));
	}

	@Test
	public void subscriptionsAreGooglesOnly() throws Exception {
		pay.initPay(5, "APPCODE", "public-key", false, false);
		BillingStoreService.paymentsApproved = true;
		String paid = buy("vip_month", 2, "", "sub-1", GooglePayActivity.class);
		assertEquals(2, new JSONObject(paid.substring(5)).getInt("productType"));
		// With the last initPay argument false, this paid subscription leaves the unfinished list
		// empty.
		assertEquals("[]", pay.getUnfinishedPayInfosAsString());

		pay.initPay(7, "APPCODE", "iap-key", false, false);
		pay.pay("1000010001", 2, "1100", "sub-2", callback);
		shadowOf(Looper.getMainLooper()).idle();
		// Store 7 starts no store screen for type 2, and the size still being one shows no
		// callback had fired by the time the looper went idle.
		assertNull(Game.nextIntent());
		assertEquals(1, results.size());
	}

	@Test
	public void productDetailsComeFromGooglesCatalogue() throws Exception {
		pay.initPay(5, "APPCODE", "public-key", false, false);
		List<String> answer = new ArrayList<>();
		pay.requestProductInfos(new String[] {"gem_550", "no_such_item"}, answer::add);
		Wait.until(() -> !answer.isEmpty());
		JSONObject details = new JSONObject(answer.get(0));
		assertEquals("$4.99", details.getJSONObject("gem_550").getString("price"));
		// An id the catalogue lacks maps to an empty string instead of a details object.
		assertEquals("", details.getString("no_such_item"));
	}

	@Test
	public void otherStoresRefuseUnknownProductsAndABadPriceAndEndUnpaid() throws Exception {
		pay.initPay(7, "APPCODE", "iap-key", false, false);
		// An info value that isn't a number fails with 201 and an empty detail before any purchase
		// goes through.
		assertEquals("failed 201 ", buy("1000010001", 1, "eleven hundred", "n-1", NStorePayActivity.class));
		assertEquals("failed 205 ERV010", buy("9999999999", 1, "1100", "n-2", NStorePayActivity.class));
		assertEquals("failed 1 ", buy("1000010001", 1, "1100", "n-3", NStorePayActivity.class));
		NIAPActivity.paymentsApproved = true;
		assertEquals("n-4", new JSONObject(buy("1000010001", 1, "1100", "n-4", NStorePayActivity.class).substring(5)).getString("optionResult"));
		// A completed payment whose extra value isn't JSON.
		pay.pay("1000010001", 1, "1100", "n-5", callback);
		shadowOf(Looper.getMainLooper()).idle();
		Game.next(NStorePayActivity.class).onPaymentCompleted(new com.nhn.android.appstore.iap.result.NIAPResult(
				com.nhn.android.appstore.iap.code.NIAPRequestType.REQUEST_PAYMENT, "{\"receipt\":\"{\\\"paymentSeq\\\":\\\"NS1\\\"}\"}", ""));
		// The failure is checked at once with no wait, so it must reach the callback during
		// onPaymentCompleted itself.
		assertEquals("failed 202 ", results.get(results.size() - 1));
		Thread.sleep(1100);

		// Store 10 is set up with an empty key; its payments open no store screen, hence the null
		// activity in buy.
		pay.initPay(10, "APPCODE", "", false, false);
		assertEquals("failed 205 INVALID_SKU", buy("no_such_item", 1, "", "", null));
		assertEquals("failed 200 FAILED", buy("gem_100", 1, "", "", null));

		// Store 2 is the only one here set up with the fourth argument true.
		pay.initPay(2, "APPCODE", "", true, false);
		assertEquals("failed 205 3108", buy("0999999999", 1, "", "", null));
		assertEquals("failed 1 9100", buy("0910000100", 1, "", "", null));
		// Pay logs are sent asynchronously, so the count is awaited instead of read at once.
		Wait.until(() -> traces("iap-sdk-pay") == 8);
	}

	@Test
	public void theCpaGoalPageOpensAndItsResultShowsAToastReachesItsCallerAndCloses() {
		List<String> answers = new ArrayList<>();
		for (String caller : new String[] {"first", "second"}) {
			NIAPCPAManager.getInstance().provideCPAGoalBenefit(game, "APPCODE", new CPACommonEventListener() {
				public void onSuccess(Bundle resultData) {
					answers.add(caller + " " + resultData.getString("cpaResult"));
				}

				public void onError(CPAErrorResult result) {
					answers.add(caller + " error " + result.getCode());
				}

				public void onCancel() {
					answers.add(caller + " cancel");
				}
			});
		}
		// The system hands the first request's screen its intent through a parcel.
		Game.nextIntent();
		// Writing the intent to a Parcel and reading it back gives the activity a new Intent built
		// only from what parcelling keeps.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		Game.nextIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		NIAPCPAActivity cpa = org.robolectric.Robolectric.buildActivity(NIAPCPAActivity.class, android.content.Intent.CREATOR.createFromParcel(parcel)).setup().get();
		// The goal page is expected to be the only child of the activity's content view.
		WebView page = (WebView) ((android.view.ViewGroup) cpa.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/cpa/CPARequestForGoal.nhn"));
		assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().get("sdkInfo").contains("appCode=\"APPCODE\""));

		// The custom scheme link goes to the WebViewClient as if the page had followed it; its
		// query carries the result fields.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mgcweb2app://giveCPARequestForGoal?resultCode=0&cpaId=1"
				+ "&appId=APPCODE&givenAmount=100&cpaType=MILEAGE&cpaUsageType=ONCE&cpaTitle=Goal&cpaSummary=Reached");
		// The toast and finish are posted, so the looper runs for 100 ms before they are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("축하합니다. 마일리지가 지급되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(cpa.isFinishing());
		// Only the first caller's listener is answered, and it gets the same text the toast
		// showed.
		assertEquals("[first 축하합니다. 마일리지가 지급되었습니다.]", answers.toString());
	}

	@Test
	public void unityGetsThePaymentResultsTheProductsAndTheUnfinishedList() throws Exception {
		Game.facade(game);
		GaltevelSDKUnityPlugin.Pay.initPay(5, "APPCODE", "public-key", false, true);
		GaltevelSDKUnityPlugin.Pay.pay("gem_100", "", "payload-1");
		shadowOf(Looper.getMainLooper()).idle();
		Game.next(GooglePayActivity.class);
		// Unity results come back by message name, so each wait watches the list for one name.
		Wait.until(() -> !Game.unity("onPayFailed").isEmpty());
		assertEquals(1, new JSONObject(Game.unity("onPayFailed").get(0)).getInt("errorCode"));
		Thread.sleep(1100);

		BillingStoreService.paymentsApproved = true;
		GaltevelSDKUnityPlugin.Pay.pay("gem_100", "", "payload-2");
		shadowOf(Looper.getMainLooper()).idle();
		Game.next(GooglePayActivity.class);
		Wait.until(() -> !Game.unity("onPaySuccess").isEmpty());
		String orderId = new JSONObject(Game.unity("onPaySuccess").get(0)).getString("orderId");

		JSONArray unfinished = new JSONArray(GaltevelSDKUnityPlugin.Pay.getUnfinishedPayInfosForUnity());
		assertEquals(orderId, unfinished.getJSONObject(0).getString("orderId"));
		GaltevelSDKUnityPlugin.Pay.deletePayInfoForUnity(orderId);
		assertEquals("[]", GaltevelSDKUnityPlugin.Pay.getUnfinishedPayInfosForUnity());

		GaltevelSDKUnityPlugin.Pay.requestProductInfos(1, new String[] {"gem_100"});
		Wait.until(() -> !Game.unity("onProductInfoResult").isEmpty());
		// Here the price is only required to be non-empty, unlike the exact catalogue value
		// checked above.
		assertFalse(new JSONObject(Game.unity("onProductInfoResult").get(0)).getJSONObject("gem_100").getString("price").isEmpty());
	}
}
