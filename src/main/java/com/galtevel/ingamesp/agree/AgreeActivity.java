/*
 * Shows the terms consent screen and sends the user's answer. onCreate inflates a layout looked up
 * by name and slides or scales the header, body and confirm button into view. The ContentsManager
 * that fetches the term texts is created only when the button's slide-in ends, so until then the
 * confirm and detail buttons do nothing. Confirm needs both terms confirmed. It may then read the
 * phone number and posts the agreement through HttpHelper along with the ad-consent radio choice,
 * held in mADNoticeChecked. Success either shows a non-cancelable ad notice or calls exit(), which
 * notifies Agreement's listener, stores the agreed flag and finishes.
 */
package com.galtevel.ingamesp.agree;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.core.text.Text;
import com.galtevel.core.text.TextIndex;
import com.galtevel.ingamesp.agree.network.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AgreeActivity extends GaltevelActivity {

	/**
	 * Set in onCreate before any getId call, because every lookup resolves resource names against
	 * this package.
	 */
	public static String PACKAGE_NAME;
	private ContentsManager mContentsManager;
	Resources mResources;

	private LinearLayout mMainLayout;
	private LinearLayout mMarketingLayout;

	private RadioGroup mAgreeRadioGroup;
	private RadioButton mYesButton, mNoButton;

	private int sms_radio_1_id, sms_radio_2_id;

	/**
	 * 폰번호 로딩 되었는지에 대한 변수
	 */
	private boolean mPhoneNumberLoaded = false;

	/**
	 * 광고성 알림 체크 여부
	 */
	private boolean mADNoticeChecked = true;

	/**
	 * Resolves a resource id by name at runtime; getIdentifier returns 0 when no resource of that
	 * name and type exists.
	 */
	private int getId(String name, String type) {
		return getResources().getIdentifier(name, type, PACKAGE_NAME);
	}

	/**
	 * Empty on purpose, so the back key does not close the consent screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflate = LayoutInflater.from(this);
		mResources = getResources();

		// Must come before the getId calls below, which read PACKAGE_NAME.
		PACKAGE_NAME = getPackageName();

		final int activity_ingame_agree = getId("activity_ingame_agree", "layout");
		final int res_header = getId("agree_header", "id");
		getId("header_back", "drawable");
		getId("logo", "drawable");
		final int res_main = getId("agree_main_frame", "id");
		final int res_marketing = getId("agree_marketing_layout", "id");
		final int res_rl_header = getId("agree_header_bar", "id");

		View vRoot = inflate.inflate(activity_ingame_agree, null);
		setContentView(vRoot);

		// The layout ids were resolved by name, so these casts depend on the layout's views having
		// the matching types.
		TextView header_text = (TextView) vRoot.findViewById(res_header);
		header_text.setText(Text.values[67]);

		CLog.e("", "getRequestedOrientation " + getResources().getConfiguration().orientation);
		mMainLayout = (LinearLayout) vRoot.findViewById(res_main);
		mMarketingLayout = (LinearLayout) vRoot.findViewById(res_marketing);

		mMainLayout.setOrientation(getResources().getConfiguration().orientation);
		mMarketingLayout.setOrientation(getResources().getConfiguration().orientation);

		// initConfirmButton starts the animation whose end creates mContentsManager, which the
		// other buttons check before acting.
		initMarketingLayout(vRoot);
		initConfirmButton(vRoot);
		initDetailButton(vRoot);
		initRadioGroup(vRoot);

		// Offsets are fractions of the view's own size: y goes from -1 to 0, so the header slides
		// down from one full height above its place over 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);

		// X scales from 0 to 1 around the center while Y stays at 1, so the main frame widens
		// outward from its vertical middle line.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);

		RelativeLayout header = (RelativeLayout) vRoot.findViewById(res_rl_header);
		header.startAnimation(translateAnimation);

		mMainLayout.startAnimation(scaleAnimation);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("Galtevel", "onConfigurationChanged " + newConfig.orientation);
		// Keeps both layouts in step with the new orientation; onCreate applies the starting
		// value.
		mMainLayout.setOrientation(newConfig.orientation);
		mMarketingLayout.setOrientation(newConfig.orientation);
	}

	/**
	 * 한국어가 아니면 마케팅 레이아웃을 숨긴다
	 * 
	 * @param rootView
	 */
	private void initMarketingLayout(View rootView) {
		// Reads the language from the device configuration, unlike initRadioGroup, which asks
		// Text.getLanguage(); for example "en" hides the layout.
		if (!getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("ko")) {
			mMarketingLayout.setVisibility(View.GONE);
		}
	}

	private void initConfirmButton(final View rootView) {
		final int res_button = getId("agree_bottom_button", "id");

		final int scroll_1 = getId("agree_scroll_1", "id");
		final int scroll_2 = getId("agree_scroll_2", "id");

		WebView wvScrollService = (WebView) rootView.findViewById(scroll_1);
		WebView wvScrollPrivacy = (WebView) rootView.findViewById(scroll_2);

		// Only the horizontal scroll bars are turned off; vertical scrolling of the term text
		// stays.
		wvScrollService.setHorizontalScrollBarEnabled(false);
		wvScrollPrivacy.setHorizontalScrollBarEnabled(false);

		Button button = (Button) rootView.findViewById(res_button);
		button.setText(Text.values[66]);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps are ignored until a listener is set on Agreement and the slide-in has ended
				// and created mContentsManager.
				if (Agreement.getInstance().mAgreeViewListener != null && mContentsManager != null) {

					// Both confirmed sends the agreement; service confirmed alone shows the first
					// message; the last branch covers every case with service unconfirmed,
					// whatever the privacy state.
					if (mContentsManager.isConfirmPrivacy() && mContentsManager.isConfirmService()) {
						boolean isPhone = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
						// The number is read only when the device has telephony and the permission
						// is already granted; mPhoneNumberLoaded stops the notice listener from
						// asking for the permission again.
						if (isPhone && PermissionUtil.hasSelfPermission(AgreeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
							StatusUtils.loadPhoneNumber(AgreeActivity.this);
							mPhoneNumberLoaded = true;
						}

						// true lets a successful reply show the ad notice when ad consent is on.
						sendAgreement(true);
					} else if (mContentsManager.isConfirmService()) {
						showDialog(Text.values[65]);
					} else {
						showDialog(Text.values[64]);
					}

				}
			}

		});

		// Y runs from 1.5 to 0 of the button's own height, so it slides up from below over 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0);

		translateAnimation.setDuration(500);

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Because the manager is made here, mContentsManager stays null for the first 500 ms
			// and every button handler must null-check it.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 애니메이션이 종료되는 시점에서 약관 내용 다운로드를 시작하도록 함.
				mContentsManager = new ContentsManager(AgreeActivity.this, rootView);
			}
		});

		button.startAnimation(translateAnimation);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDialog(String msg) {

		AlertDialog.Builder dialog = null;

		// Above GINGERBREAD_MR1 means API 11 and later, where the themed Builder constructor
		// exists, hence @TargetApi.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			dialog = new AlertDialog.Builder(this);

		dialog.setMessage(msg);
		dialog.setPositiveButton(Text.values[7], new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.create().show();
	}

	/**
	 * Back and outside taps cannot cancel this dialog and the key listener also consumes the
	 * search key, so the only way out is the positive button and its listener.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showNonCancelableDialog(String msg, DialogInterface.OnClickListener onClickListener) {

		AlertDialog.Builder dialog = null;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			dialog = new AlertDialog.Builder(this);

		dialog.setMessage(msg);
		dialog.setPositiveButton(Text.values[7], onClickListener);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the search key; every other key gets the default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}

				return false;
			}

		});

		dialog.create().show();
	}

	private void initDetailButton(View rootView) {

		final int res_detail_service = getId("agree_more_1_button", "id");
		final int res_detail_privacy = getId("agree_more_2_button", "id");
		final int res_text_service = getId("agree_text_service", "id");
		final int res_text_privacy = getId("agree_text_privacy", "id");

		Button service = (Button) rootView.findViewById(res_detail_service);
		Button privacy = (Button) rootView.findViewById(res_detail_privacy);
		service.setText(Text.values[61]);
		privacy.setText(Text.values[61]);

		// ORing keeps the paint flags already set and adds only the underline.
		service.setPaintFlags(service.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacy.setPaintFlags(service.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Detail opens only after the downloads finish; index 0 is the service text and
				// index 1 the privacy text, matching the titles used.
				if (mContentsManager != null && mContentsManager.isDownloadComplete()) {
					startActivity(0, Text.values[48]);
				}
			}
		});

		privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContentsManager != null && mContentsManager.isDownloadComplete()) {
					startActivity(1, Text.values[63]);
				}
			}
		});

		TextView serviceTextView = (TextView) rootView.findViewById(res_text_service);
		TextView privacyTextView = (TextView) rootView.findViewById(res_text_privacy);

		serviceTextView.setText(Text.values[48]);
		privacyTextView.setText(Text.values[63]);
	}

	private void initRadioGroup(final View rootView) {

		final int agree_radiogroup = getId("agree_radiogroup", "id");
		mAgreeRadioGroup = (RadioGroup) rootView.findViewById(agree_radiogroup);

		final int sms_text_1_id = getId("agree_sms_text_1", "id");
		final int sms_text_2_id = getId("agree_sms_text_2", "id");
		sms_radio_1_id = getId("agree_radio_1", "id");
		sms_radio_2_id = getId("agree_radio_2", "id");

		TextView sms_text_1 = (TextView) rootView.findViewById(sms_text_1_id);
		TextView sms_text_2 = (TextView) rootView.findViewById(sms_text_2_id);

		sms_text_1.setText(Text.values[TextIndex.TEXT_AD_AGREE_TITLE]);
		// The explanation line is filled only when Text's language is "ko"; any other language
		// gets an empty string.
		sms_text_2.setText("ko".equals(Text.getLanguage()) ? Text.values[TextIndex.TEXT_AD_AGREE_MESSAGE] : "");

		mYesButton = (RadioButton) rootView.findViewById(sms_radio_1_id);
		mNoButton = (RadioButton) rootView.findViewById(sms_radio_2_id);

		mYesButton.setText(Text.values[69]);
		mNoButton.setText(Text.values[70]);

		// mRadioListener is a field initializer, so it already exists when onCreate reaches this
		// call.
		mAgreeRadioGroup.setOnCheckedChangeListener(mRadioListener);

	}

	/**
	 * 라디오 그룹의 체크된 버튼이 변경되었을 때 호출 되는 리스너
	 */
	RadioGroup.OnCheckedChangeListener mRadioListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Check to see which radio button is selected.
			if (sms_radio_1_id == checkedId) {
				mYesButton.setTextColor(Color.parseColor("#00235f"));
				mNoButton.setTextColor(Color.parseColor("#a1a1a1"));

				// The field starts true, so an untouched radio group is sent as ad consent.
				mADNoticeChecked = true;
			} else {
				mYesButton.setTextColor(Color.parseColor("#a1a1a1"));
				mNoButton.setTextColor(Color.parseColor("#00235f"));

				mADNoticeChecked = false;
			}
		}
	};

	/**
	 * showADNotice is true on the confirm call and false on the resend after a permission grant,
	 * so that resend always ends in exit().
	 */
	private void sendAgreement(final boolean showADNotice) {

		// Posts the current mADNoticeChecked value, not showADNotice.
		HttpHelper.getInstance().requestAgreement(this, mADNoticeChecked, new HttpHelper.HttpHelperListener() {

			@Override
			public void onSuccess(HttpHelper.ResultData resultData) {
				// Both must hold: the notice follows only the first send, and only when ad consent
				// is on.
				if (showADNotice && mADNoticeChecked) {
					// Formats as a four-digit year, two-digit month and day separated by dots,
					// inserted into the ad agreement notice.
					SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd");
					String strDate = date.format(new Date(System.currentTimeMillis()));

					// String.format puts today's formatted date into the notice text's
					// placeholder.
					final String formatText = String.format(Text.values[TextIndex.TEXT_AD_AGREE_NOTICE], strDate);

					// 마케팅 수신에 동의한 경우에만 알림을 보여준다.
					showNonCancelableDialog(formatText, mADNoticeClickListener);
				} else {
					exit();
				}
			}

			@Override
			public void onFailure(HttpHelper.ResultData resultData) {
				// Failure shows a dismissable dialog and keeps the screen open, so confirm can be
				// pressed again.
				showDialog(Text.values[27]);
			}
		});
	}

	/**
	 * 광고성 알림 다이얼로그의 확인 리스너
	 */
	DialogInterface.OnClickListener mADNoticeClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			boolean isPhone = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

            // The permission is requested only if the number was not read on confirm and the
            // device has telephony; a grant reads the number and resends without the notice, and a
            // denial exits without resending.
            if (!mPhoneNumberLoaded && isPhone) {
                PermissionUtil.request(AgreeActivity.this, 1, new String[]{Manifest.permission.READ_PHONE_STATE}, "", "", new PermissionUtil.PermissionRequsetCallback() {

                    @Override
                    public void onRequestPermissionsResult(int requestCode, boolean isGranted) {
                        if (isGranted) {
                            StatusUtils.loadPhoneNumber(AgreeActivity.this);

                            sendAgreement(false);
                        } else {
                            exit();
                        }
                    }
                });
            } else {
                exit();
            }
		}
	};

	/**
	 * 닫힘을 알리고 동의 상태를 저장한 뒤 종료
	 */
	private void exit() {
		// exit() is reached only from the confirm flow, whose click handler checked that this
		// listener is non-null.
		Agreement.getInstance().mAgreeViewListener.onClosedAgreement();
		// The stored flag is true whatever the ad choice was, so Agreement.startAgreeActivity
		// reports closed at once next time instead of showing this screen.
		Agreement.getInstance().setServiceAgreement(AgreeActivity.this, true);

		finish();
	}

	/**
	 * Overload that opens the detail screen with the indexed contents from mContentsManager and
	 * the given title as extras.
	 */
	private void startActivity(int index, String title) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AgreeDetailActivity.class);
		intent.putExtra("agreeContents", mContentsManager.getContents(index));
		intent.putExtra("agreeTitle", title);
		// NEW_TASK is added because the intent targets the application context; CLEAR_TOP reuses
		// an AgreeDetailActivity already on the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void finish() {
		super.finish();
		// Must run after super.finish() so the fade replaces the default close transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
