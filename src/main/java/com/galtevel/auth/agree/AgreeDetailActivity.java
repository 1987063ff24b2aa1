/*
 * Shows one agreement page as a fading title bar with a close button above a scrollable text area
 * filled from the auth web server. onCreate reads the title and content type from the launching
 * intent, builds every view in code, then starts a DownloadAsynTask whose onSuccess callback
 * writes into mContentTextView on the UI thread. Resources are looked up by name through getId,
 * and finish adds a fade-out.
 */
package com.galtevel.auth.agree;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;

public class AgreeDetailActivity extends GaltevelActivity {

	private static final int BAR_HEIGHT = 50;
	/**
	 * The title text gets 50 - 1 = 49 dp, which leaves the bar's bottom dp for the 1 dp line from
	 * makeLineView.
	 */
	private static final int BAR_HEIGHT_TEXT = BAR_HEIGHT - 1;// sub line

	private LinearLayout mMainLayout;
	private TextView mContentTextView;
	private String mTitle;
	/**
	 * downloadData loads the terms page for 0 and the privacy page for any other value.
	 */
	private int mContentType; // 0 = Service / 1 = Privacy

	/**
	 * ContentView와 TitleText를 설정한다.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainLayout = new LinearLayout(getApplicationContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		addContentView(mMainLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Must be read before makeTitleBar runs, since the bar copies mTitle into its text when it
		// is built.
		mTitle = getIntent().getStringExtra("agreeTitle");
		// A missing extra gives 0, which loads the terms page.
		mContentType = getIntent().getIntExtra("agreeContentsType", 0);

		mMainLayout.addView(makeTitleBar(0));

		ScrollView textRuntimeScroll = new ScrollView(getApplicationContext());
		// setPadding takes pixels, so this 24 px inset does not scale with screen density, unlike
		// the dp sizes in the title bar.
		textRuntimeScroll.setPadding(24, 24, 24, 24);
		textRuntimeScroll.setBackgroundColor(getResources().getColor(
				getId("agree_background", "color")));

		mContentTextView = new TextView(getApplicationContext());

		mContentTextView.setTextColor(Color.parseColor("#616161"));
		mContentTextView.setBackgroundResource(getId(
				"agree_more_round_stroke", "drawable"));

		textRuntimeScroll.addView(mContentTextView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMainLayout.addView(textRuntimeScroll, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Runs last so that mContentTextView exists before onSuccess writes into it.
		downloadData(mContentType);
	}

	/**
	 * 리소스 Id를 찾아준다.
	 * 
	 * @param resourceString
	 *            : Resource Name
	 * @param types
	 *            : Resource Type(layout, drawable, values, color)
	 * @return : Resource의 ID
	 */
	private int getId(String resourceString, String types) {
		// getIdentifier returns 0 when the package has no resource of that name and type, so the
		// names passed in must match the resource files exactly.
		return getResources().getIdentifier(resourceString, types,
				getPackageName());
	}

	/**
	 * 하단의 경계선을 만들어 Title View에 붙여준다.
	 */
	private View makeLineView() {
		RelativeLayout.LayoutParams lLineParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getInstance()
						.PixelFromDP(getApplicationContext(), 1));

		lLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View lineView = new View(getApplicationContext());
		lineView.setLayoutParams(lLineParam);
		lineView.setBackgroundColor(getResources().getColor(
				getId("agree_navy", "color")));

		return lineView;
	}

	/**
	 * 화면의 TitleBar를 구성해준다.
	 * 
	 * @return : 구성된 RelativeLayout
	 */
	private RelativeLayout makeTitleBar(int rsrcId) {
		LayoutParams lParam = null;

		RelativeLayout titleLayout = new RelativeLayout(getApplicationContext());
		lParam = new LayoutParams(LayoutParams.MATCH_PARENT, Utils
				.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT));
		titleLayout.setLayoutParams(lParam);
		titleLayout.setBackgroundColor(getResources().getColor(
				getId("agree_background", "color")));

		// ImageView바의 닫기버튼 추가
		ImageView closeImg = new ImageView(getApplicationContext());

		lParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lParam.addRule(RelativeLayout.CENTER_VERTICAL);

		closeImg.setPadding(0, 0,
				Utils.getInstance().PixelFromDP(getApplicationContext(), 10), 0);
		closeImg.setLayoutParams(lParam);
		closeImg.setImageResource(getId("agree_close_btn", "drawable"));
		// The listener tints the icon, calls delayOnClick 200 ms after the tap and ignores further
		// taps for 2 s, so a double tap calls finish only once.
		closeImg.setOnClickListener(new DelayOnClickListenerWithMask() {

			@Override
			public void delayOnClick(View v) {
				finish();
			}
		});

		// 텍스트 추가
		TextView titleText = new TextView(getApplicationContext());
		LayoutParams textLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getInstance()
						.PixelFromDP(getApplicationContext(), BAR_HEIGHT_TEXT));
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setLayoutParams(textLayoutParams);
		titleText.setText(mTitle);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTypeface(null, Typeface.BOLD);
		titleText.setTextColor(getResources().getColor(
				getId("agree_navy", "color")));
		// In a RelativeLayout, children added later draw on top, so the close icon covers the
		// centered title where the two overlap.
		titleLayout.addView(titleText);
		titleLayout.addView(closeImg);
		titleLayout.addView(makeLineView());

		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(500);
		titleLayout.startAnimation(alphaAnim);

		return titleLayout;
	}

	/**
	 * 종료 시 페이드 애니메이션을 적용한다.
	 */
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so that the exit uses the platform fades. It applies to every
		// finish, including the one from the close button.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void downloadData(int contentsType) {
		String url;
		// For a language name L, the privacy case yields AUTH_WEB_URL +
		// /Content/html/GameAgree/L/PrivacyPolicy_0.html. Only the file name differs between the
		// two cases.
		if (contentsType == 0) {
			url = CoreConstants.BaseURL.AUTH_WEB_URL 
					+ "/Content/html/GameAgree/" + Common.getLanguageName(this)
					+ "/TermsAndConditionsOfUse_0.html";
		} else {
			url = CoreConstants.BaseURL.AUTH_WEB_URL 
					+ "/Content/html/GameAgree/" + Common.getLanguageName(this)
					+ "/PrivacyPolicy_0.html";
		}
		downloadContents(url);
	}

	/**
	 * 비동기 스래드를 생성해 downloader에 넣은 다음 실행해 준다.
	 */
	private void downloadContents(String url) {
		// This activity is the context for the task's progress dialog. onSuccess runs on the UI
		// thread, so setting the text here is allowed.
		DownloadAsynTask asyncTask = new DownloadAsynTask(this) {

			@Override
			public void onSuccess(String result) {
				mContentTextView.setText(result);
			}

			@Override
			public void onFailure() {
			}
		};
		asyncTask.execute(url);
	}

}
