/*
 * Shows a full-screen WebView whose title bar, loading method and link handling depend on an
 * integer type read from the launching Intent. onCreate reads the type, URL, title and POST body;
 * for type 4 it builds its own encrypted body and uses a fixed offerwall URL. initProgressDialog
 * runs before initWebView because the chrome client shows and hides that dialog while pages load.
 * initWebView puts an optional title bar and the WebView into a vertical LinearLayout, then loads
 * the page by GET for type 2 or by POST otherwise. Link taps go through one of two WebViewClient
 * subclasses, which load the URL in place, hand it to another app through ACTION_VIEW, or close
 * the activity. mWebViewType and mUrl are static, so every instance shares them.
 */
package com.galtevel.ingamesp.cwebview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.core.text.TextIndex;
import com.galtevel.ingamesp.GaltevelInGameSPConstants;
import com.galtevel.ingamesp.util.CommonUtils;
import com.galtevel.ingamesp.util.LinkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CWebViewActivity extends GaltevelActivity {
	/**
	 * Asset folder prefix; makeTitleBar appends the close button file name to it.
	 */
	private static final String ImagePath = "galtevel/ingamesp/image/";
	// web view type: 0 agreement, 1 news, 2 other, 3 coupon, 4 offerwall, 5 my info
	private static int mWebViewType = 1;
	private static String mUrl = "";

	/**
	 * Vertical root layout. The title bar is added before the WebView, so it sits above it.
	 */
	private LinearLayout mMainLayout;
	/**
	 * Created in initProgressDialog and driven by CustomWebChromeClient.onProgressChanged.
	 */
	private ProgressDialog mProgressDialog;
	private WebView mWebView;
	/**
	 * Replaces JavaScript alert and confirm boxes with native dialogs and ties the loading dialog
	 * to page progress.
	 */
	private class CustomWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells the WebView the dialog is handled, so the script stays paused
			// until result.confirm() runs. The dialog is not cancelable, which makes the button
			// the only way to release it.
			new AlertDialog.Builder(CWebViewActivity.this)
					.setTitle("Alert")
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setCancelable(false)
					.create()
					.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// OK calls confirm(), so the page's confirm() returns true. Cancel calls cancel(), so
			// it returns false.
			new AlertDialog.Builder(CWebViewActivity.this)
					.setTitle("Alert")
					.setMessage(message)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
					.setCancelable(false).create()
					.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// For example, progress 10 shows the dialog, 50 leaves it as it is, and 100 dismisses
			// it. The isShowing check prevents a second show() call, and isFinishing keeps a
			// dialog from opening on a closing window.
			if (newProgress < 15) {
				if (!CWebViewActivity.this.isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} else if (newProgress == 100) {
				if (!CWebViewActivity.this.isFinishing() && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Registered under the name "galtevel" for offerwall pages only, so pages call it as
	 * galtevel.CloseWeb().
	 */
	private class OfferWallScriptBridge {
		/**
		 * Without this annotation, the method is not visible to page scripts on API 17 and later.
		 */
		@android.webkit.JavascriptInterface
		public void CloseWeb() {
			// The dialog is dismissed before finish(), so a showing dialog is not left attached to
			// the finished window.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			finish();
		}
	}

	/**
	 * Used for every type except 4. shouldOverrideUrlLoading always returns true, so the WebView
	 * never navigates on its own: each URL is loaded explicitly, passed out to another app, or
	 * closes the activity.
	 */
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			CLog.e("", "errorCode=" + errorCode + ",desc=" + description + ",failingUrl=" + failingUrl);
			// Loads the bundled error page in place of the failed one, after filling its two
			// placeholders with localized strings.
			String html = CommonUtils.getTextFromAsset(getAssets(), "galtevel/ingamesp/html/error.html");
			html = html.replace("[ERROR_PAGE_1]", Text.values[TextIndex.ERROR_PAGE_1]);
			html = html.replace("[ERROR_PAGE_2]", Text.values[TextIndex.ERROR_PAGE_2]);
			mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CLog.d("", "Url="+url);
			Uri uri = Uri.parse(url);

			if (uri.getScheme().toLowerCase(Locale.ENGLISH).equals("copyinvitecode")) {
				String uniqueKey = uri.getQueryParameter("i");
				if ((uniqueKey != null) && (uniqueKey.length() > 0)) {
					ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(uniqueKey);
				}
			} else {
				boolean isBrowserLink = false;
				// If isBrowserLink throws, the URL goes to an outside app instead of loading in
				// place.
				try {
					isBrowserLink = LinkUtils.getInstance().isBrowserLink(url);
				} catch (Exception e) {
					e.printStackTrace();
					startWebActivity(url);
					return true;
				}

				if (isBrowserLink ||
						url.endsWith("txt") ||
						url.endsWith("pdf") ||
						url.endsWith("png") ||
						url.endsWith("jpg") ||
						url.endsWith("apk")) {
					startWebActivity(url);
				} else {
					// http and https pages stay in this WebView. A closeweb prefix in any letter
					// case closes the activity. Any other scheme, such as market: or tel:, goes to
					// ACTION_VIEW.
					if (url.startsWith("http://") || url.startsWith("https://")) {
						view.loadUrl(url);
					} else if (url.toLowerCase().startsWith("closeweb")) {
						finish();
					} else {
						startWebActivity(url);
					}
				}
			}
			return true;
		}
	}

	/**
	 * Checks run in this order: close, target app already running, launch the app, open the
	 * market, open outside as a browser link, and finally load in place.
	 */
	private class OfferWallWebViewClient extends CustomWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CLog.d("", "URL=" + url);
			// Can return null. In that case both app checks are skipped and the market check comes
			// next.
			String packageName = LinkUtils.getInstance().getGaltevelPKG(url);
			// Unlike the base client, only these two spellings followed by "://" close the
			// activity.
			if (url.startsWith("closeweb://") || url.startsWith("CloseWeb://")) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				finish();
			} else if ((packageName != null) && LinkUtils.getInstance().isRunningApp(CWebViewActivity.this, packageName)) {
				// Calls aleadyRunning (the name is spelled as it appears in the page) so the page
				// can react, and the current page stays loaded.
				view.loadUrl("javascript:aleadyRunning()");
			} else if ((packageName != null) && LinkUtils.getInstance().startApp(CWebViewActivity.this, packageName)) {
			} else if (LinkUtils.getInstance().startMarketActivity(CWebViewActivity.this, url)) {
			} else {
				// Reached only when no app or market activity was started, because a true result
				// from those calls already handled the URL.
				boolean isBrowserLink = false;
				try {
					isBrowserLink = LinkUtils.getInstance().isBrowserLink(url);
				} catch (Exception e) {
					e.printStackTrace();
					startWebActivity(url);
					return true;
				}
				if (isBrowserLink) {
					startWebActivity(url);
				} else {
					view.loadUrl(url);
				}
			}
			return true;
		}
	}

	/**
	 * Because the dialog is cancelable, Back hides it without stopping the page load.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(true);
	}

	/**
	 * mMainLayout and mUrl must be set first. The client choice uses the parameter, while the
	 * title bar and GET/POST choice read mWebViewType; onCreate passes that same field.
	 */
	private void initWebView(int webViewType, String postData) {
		mWebView = new WebView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(params);
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		WebSettings webSetting = mWebView.getSettings();
		// JavaScript must be enabled for the offerwall bridge and the alert and confirm handlers
		// to have any effect.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);

		// offerwall
		if (webViewType == 4) {
			// Only offerwall pages get the bridge object.
			mWebView.addJavascriptInterface(new OfferWallScriptBridge(), "galtevel");
			mWebView.setWebViewClient(new OfferWallWebViewClient());
		} else {
			mWebView.setWebViewClient(new CustomWebViewClient());
		}

		// no title bar for agreement
		if ((mWebViewType != 0)) {
			mMainLayout.addView(makeTitleBar());
		}
		mMainLayout.addView(mWebView);

		// for debug
		CLog.e("", mUrl);
		if (postData != null) {
			CLog.e("", postData);
		}

		// GET ignores postData. Every other type POSTs the string's bytes in the platform default
		// charset.
		if (mWebViewType == 2) {
			// get 방식
			mWebView.loadUrl(mUrl);
		} else {
			// post 방식
			mWebView.postUrl(mUrl, postData.getBytes());
		}
	}

	/**
	 * Builds a full-width bar `padding` pixels high, pinned to the bottom of its RelativeLayout
	 * parent.
	 */
	private View makeLineView(int padding) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, padding);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View lineView = new View(getApplicationContext());
		lineView.setLayoutParams(params);
		lineView.setBackgroundColor(GaltevelInGameSPConstants.BlueColor);
		return lineView;
	}

	/**
	 * Builds a JSON object from constants and device values, encrypts it with Crypto, URL-encodes
	 * the result and sends it as form field p. If a put fails, the empty jsonString is still
	 * encrypted and sent.
	 */
	private String makeOfferWallPostData() {
		String jsonString = "";
		StatusUtils statusUtils = new StatusUtils(this);
		String deviceID = statusUtils.getDeviceID();
		String uuid = Utils.getInstance().getUUID(this);
		JSONObject jsonObjSend = new JSONObject();
		try {
			jsonObjSend.put("PublishID", CoreConstants.PUBLISH_ID);
			jsonObjSend.put("PlatformID", CoreConstants.PLATFORM_ID);
			jsonObjSend.put("UserKey", CoreConstants.USER_KEY);
			jsonObjSend.put("UUID", uuid);
			jsonObjSend.put("DeviceID", deviceID);
			jsonObjSend.put("UserID", CoreConstants.USER_ID);
			jsonObjSend.put("Ln", statusUtils.getLanguageName());
			jsonObjSend.put("Mcnc", statusUtils.getCarrierCode());
			jsonObjSend.put("worldCode", CoreConstants.WorldCode);
			jsonObjSend.put("serverCode", CoreConstants.ServerCode);
			jsonObjSend.put("charKey", CoreConstants.CharKey);
			jsonString = jsonObjSend.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strEncryptJson = new Crypto().encryptWebAESToString(jsonString);
		try {
			// URL-encoding keeps any '&', '=' or '+' in the encrypted text from being read as form
			// syntax.
			strEncryptJson = URLEncoder.encode(strEncryptJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "p=" + strEncryptJson;
	}

	/**
	 * Types 3 and 1 use fixed titles. Type 4 uses a Korean title when the language is "ko" and
	 * OFFERWALL otherwise. Types 2 and 5 use mTitle from the Intent. Type 0 and unknown types
	 * return "".
	 */
	private String makeTitle(int type) {
		String title = "";
		switch (type) {
			case 3: // coupon
				title = "COUPON";
				break;
			case 1: // news
				title = "NEWS";
				break;
			case 4: // offerwall
				if ("ko".equals(Common.getLanguageName(this))) {
					title = "무료충전소";
				} else {
					title = "OFFERWALL";
				}
				break;
			case 2: // other
				title = mTitle;
				break;
			case 5: // my info
				title = mTitle;
				break;
			default:
				break;
		}
		return title;
	}

	/**
	 * Set from the "title" extra for every type except 4.
	 */
	private String mTitle = "";
	/**
	 * Scales sizes designed for the reference screen by yRatio, the real height divided by the
	 * reference height. For example, a 1920x1080 landscape screen gives 1080/720 = 1.5, so the bar
	 * is 88*1.5 = 132 px and the title text is 75 px.
	 */
	private RelativeLayout makeTitleBar() {
		final int orientation = getResources().getConfiguration().orientation;

		DisplayMetrics disp = getResources().getDisplayMetrics();
		final boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Device 사이즈 좌표 설정 ( width, height ).
		float device[] = new float[] {disp.widthPixels, disp.heightPixels};

		float yRatio;
		if (isLandscape) {
			// Only the height is used, so widths never affect the scale.
			yRatio = (device[1] / VIEW_SIZE_LANDSCAPE[1]);
		} else {
			yRatio = (device[1] / VIEW_SIZE_PORTRAIT[1]);
		}

		// real view generation
		// 1. titlebar
		RelativeLayout viewTitleBar = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams paramsViewTitle = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						CommonUtils.roundInt(TITLE_BAR_HEIGHT * yRatio));
		viewTitleBar.setLayoutParams(paramsViewTitle);
		viewTitleBar.setBackgroundColor(GaltevelInGameSPConstants.WhiteColor);

		try {
			// If loading fails, mCloseXBitmap stays null. The ImageView then shows nothing but
			// still closes the activity when tapped.
			mCloseXBitmap = CommonUtils.getBitmapFromAsset(getAssets(), ImagePath + "close_x_btn.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView imgCloseX = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						CommonUtils.roundInt(43 * yRatio), CommonUtils.roundInt(43 * yRatio));
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.rightMargin = CommonUtils.roundInt(18 * yRatio);
		param.topMargin = CommonUtils.roundInt(21 * yRatio);
		imgCloseX.setLayoutParams(param);
		imgCloseX.setImageBitmap(mCloseXBitmap);
		imgCloseX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView textView = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(paramsTitle);
		textView.setText(makeTitle(mWebViewType));
		// The size is set in raw pixels so it follows yRatio instead of the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * yRatio);
		textView.setPadding(0, 0, 0, 0);
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextColor(GaltevelInGameSPConstants.BlueColor);

		viewTitleBar.addView(textView);
		viewTitleBar.addView(imgCloseX);
		// The line is added last and pinned to the bottom, so it draws over the bar's lower edge.
		viewTitleBar.addView(makeLineView(CommonUtils.roundInt(2 * yRatio)));
		return viewTitleBar;
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW. Failures, such as no app matching the
	 * URL, are only logged.
	 */
	private void startWebActivity(String strUrl) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Design reference size. The landscape array swaps width and height to 1280x720.
	 */
	private final float VIEW_SIZE_PORTRAIT[]  = new float[] {720F, 1280F};  // width x height ( 기준 : 720 * 1280 )
	private final float VIEW_SIZE_LANDSCAPE[] = new float[] {VIEW_SIZE_PORTRAIT[1], VIEW_SIZE_PORTRAIT[0]};  // width x height ( 기준 : 1280 * 720)

	private final int TITLE_BAR_HEIGHT = 88;

	/**
	 * Recycled in onDestroy.
	 */
	private Bitmap mCloseXBitmap = null;

	/**
	 * On type 0, Back does nothing. Other types step back through WebView history before closing.
	 */
	@Override
	public void onBackPressed() {
		// back is ignored on the agreement page
		if (mWebViewType != 0) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is added, so it comes before
		// super.onCreate and addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mMainLayout = new LinearLayout(getApplicationContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		addContentView(mMainLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		Intent intent = getIntent();
		mWebViewType = intent.getIntExtra("webViewType", 1); // default 는 NEWS
		// The sentinel means no orientation was asked for, so the current setting is kept.
		int orientation = intent.getIntExtra("orientation", CWebViewController.NO_ORIENTATION_VALUE);
		if (orientation != CWebViewController.NO_ORIENTATION_VALUE) {
			setRequestedOrientation(orientation);
		}
		String postData = "";
		// Type 4 ignores the Intent's URL, body and title and builds its own.
		if (mWebViewType == 4) {
			postData = makeOfferWallPostData();
			mUrl = CoreConstants.BaseURL.OFFER_WALL_URL;
		} else {
			postData = intent.getStringExtra("postData");
			mUrl = intent.getStringExtra("webViewUrl");
			mTitle = intent.getStringExtra("title");
		}
		initProgressDialog();
		initWebView(mWebViewType, postData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycle() frees the pixel memory now instead of waiting for garbage collection.
		if (mCloseXBitmap != null) {
			mCloseXBitmap.recycle();
		}
		mCloseXBitmap = null;
	}
}
