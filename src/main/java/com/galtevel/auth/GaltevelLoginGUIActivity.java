/*
 * Builds the login screen from layout and view IDs looked up by name at runtime. It stacks the two
 * panels in portrait and sets them side by side in landscape. Account, Facebook and Google login
 * hand off to GaltevelAuth with a listener that closes this screen on success. Sign-up opens
 * GaltevelMemberActivity and closes this screen when that activity returns result 7777. AuthCommon
 * flags decide which panels, buttons and divider lines are shown. Find-ID and find-password open a
 * web view on the auth site.
 */
package com.galtevel.auth;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.push.common.DelayOnClickListener;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.cwebview.CWebViewController;

import java.util.regex.Pattern;

public class GaltevelLoginGUIActivity extends GaltevelActivity {

	/**
	 * Set in onCreate before any getId call; getId passes it to getIdentifier, so lookups depend
	 * on it.
	 */
	public static String PACKAGE_NAME;
	private static final String TAG =  "GaltevelLoginGUIActivity";
	private LinearLayout mMainLayout;
	private LinearLayout mLeftLayout;
	private LinearLayout mRightLayout;
	private RelativeLayout mOrLine1Layout;
	private RelativeLayout mOrLine2Layout;
	
	/**
	 * getIdentifier returns 0 when no resource matches the name and type.
	 */
	private int getId(String string, String defType) {
		return getResources().getIdentifier(string, defType, PACKAGE_NAME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Must come before the getId calls below, which read PACKAGE_NAME.
		PACKAGE_NAME = this.getPackageName();
		
		/********************************* ID Definition Start *******************************************************/
		int LOGIN_GUI_LAYOUT = getId("activity_login_gui", "layout");
		
		int LOGIN_GUI_MAIN_FRAME = getId("login_gui_main_frame", "id");
		
		int LOGIN_GUI_LEFT_LAYOUT = getId("login_gui_left_layout", "id");
		int LOGIN_GUI_RIGHT_LAYOUT = getId("login_gui_right_layout", "id");
		
		int LOGIN_GUI_OR_LINE_1 = getId("login_gui_orline_1", "id");
		int LOGIN_GUI_OR_LINE_2 = getId("login_gui_orline_2", "id");
	
		/********************************* ID Definition End *******************************************************/
		
		View view = inflater.inflate(LOGIN_GUI_LAYOUT, null);
		mMainLayout = (LinearLayout) view.findViewById(LOGIN_GUI_MAIN_FRAME);
		mLeftLayout = (LinearLayout) view.findViewById(LOGIN_GUI_LEFT_LAYOUT);
		mRightLayout = (LinearLayout) view.findViewById(LOGIN_GUI_RIGHT_LAYOUT);
		mOrLine1Layout = (RelativeLayout) view.findViewById(LOGIN_GUI_OR_LINE_1);
		mOrLine2Layout = (RelativeLayout) view.findViewById(LOGIN_GUI_OR_LINE_2);
		
		// onConfiguration uses the five layout fields assigned just above. It runs on the inflated
		// view before setContentView, so the first layout already matches the current orientation.
		int orientation = getResources().getConfiguration().orientation;
		onConfiguration(orientation);
		
		setContentView(view);

		/******************** Galtevel Login Layout Init *****************************/
		initGaltevelLoginLayout(view);
		
		/******************** Language Layout Init *****************************/
		initLanguageLayout(view);
	}

	private void initGaltevelLoginLayout(View view) {
		/******** VIEW ID DEFINATION ********/
		int LOGIN_GUI_HEADER = getId("login_gui_header", "id");
		int LOGIN_GUI_ID = getId("login_gui_id_edt", "id");
		int LOGIN_GUI_PW = getId("login_gui_pw_edt", "id");
		
		int LOGIN_GUI_LOGIN = getId("login_gui_login_btn", "id");
		
		int LOGIN_GUI_FACEBOOK_LOGIN = getId("login_gui_facebook_btn", "id");
		int LOGIN_GUI_GOOGLE = getId("login_gui_google_btn", "id");
		
		TextView headerTextView = (TextView) view.findViewById(LOGIN_GUI_HEADER);
		final EditText idEditText = (EditText) view.findViewById(LOGIN_GUI_ID);
		final EditText pwEditText = (EditText) view.findViewById(LOGIN_GUI_PW);
		
		Button loginButton = (Button) view.findViewById(LOGIN_GUI_LOGIN);
		
		Button facebookButton = (Button) view.findViewById(LOGIN_GUI_FACEBOOK_LOGIN);
		Button googleButton = (Button) view.findViewById(LOGIN_GUI_GOOGLE);
		/**********************************/
		
		idEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		// The password gets only the Hangul filter and no length cap.
		pwEditText.setFilters(new InputFilter[]{filterAlphaNum});
		// Asks keyboards that honour this private option to start in English mode.
		idEditText.setPrivateImeOptions("defaultInputmode=english;");
		pwEditText.setPrivateImeOptions("defaultInputmode=english;");
		pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String userID = idEditText.getText().toString();
				String userPW = pwEditText.getText().toString();
				
				// Sends the raw field text with no trimming or empty check. Results come back
				// through mLoginGUIListener.
				GaltevelAuth.getInstance().loginByGaltevel(GaltevelLoginGUIActivity.this, userID, userPW, mLoginGUIListener);
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GaltevelAuth.getInstance().loginByFaceBook(GaltevelLoginGUIActivity.this, mLoginGUIListener);
			}
		});
		
		googleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GaltevelAuth.getInstance().loginByGooglePlay(GaltevelLoginGUIActivity.this, mLoginGUIListener);
			}
		});
		
		// The header and the login button share text index 89.
		headerTextView.setText(Text.values[89]);
		idEditText.setHint(Text.values[92]);
		pwEditText.setHint(Text.values[93]);
		loginButton.setText(Text.values[89]);
		 
		facebookButton.setText(Text.values[79]);
		googleButton.setText(Text.values[101]);
		
		// With account login disabled, the whole left panel is hidden, not just the fields.
		if(!AuthCommon.getUseGaltevelLogin(GaltevelLoginGUIActivity.this))
			mLeftLayout.setVisibility(View.GONE);
		
		if(!AuthCommon.getUseFacebookLogin(GaltevelLoginGUIActivity.this))
			facebookButton.setVisibility(View.GONE);
		
		if(!AuthCommon.getUseGoogleLogin(GaltevelLoginGUIActivity.this))
			googleButton.setVisibility(View.GONE);		
	}

	private void initLanguageLayout(View view) {
		/******** VIEW ID DEFINATION ********/
		int FIND_ID_VIEW = getId("login_gui_find_id", "id");
		int FIND_PW_VIEW = getId("login_gui_find_pw", "id");
		int SIGN_UP_VIEW = getId("login_gui_sign_up", "id");
		
		int FIND_ID_PW_ADDITIONAL_ID = getId("login_gui_find_additional", "id");
		int SIGN_UP_ADDITIONAL_ID = getId("login_gui_signup_additional", "id");
		int OTHER_ADDITIONAL_ID = getId("login_gui_other_additional", "id");
		/**********************************************/
		
		TextView findAdditional = (TextView) view.findViewById(FIND_ID_PW_ADDITIONAL_ID);
		String language = Text.getLanguage().toLowerCase();
		// The extra find text is set only for Korean. Other languages keep whatever the layout
		// defines.
		if("ko".equals(language)){
			findAdditional.setText(Text.values[95]);
		}
		
		TextView signUpAdditional = (TextView) view.findViewById(SIGN_UP_ADDITIONAL_ID);
		signUpAdditional.setText(Text.values[94]);
		
		TextView otherAdditional = (TextView) view.findViewById(OTHER_ADDITIONAL_ID);
		otherAdditional.setText(Text.values[98]);
		
		TextView findID = (TextView) view.findViewById(FIND_ID_VIEW);
		TextView findPW = (TextView) view.findViewById(FIND_PW_VIEW);
		TextView signUp = (TextView) view.findViewById(SIGN_UP_VIEW);
		
		findID.setPaintFlags(findID.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		findPW.setPaintFlags(findPW.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		signUp.setPaintFlags(signUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		findID.setText(Text.values[90]);
		findPW.setText(Text.values[91]);
		signUp.setText(Text.values[75]);
		
		signUp.setOnClickListener(new DelayOnClickListener(){
			public void delayOnClick(View arg0) {
				startMemberActivity();
			}
		});
		
		findID.setOnClickListener(new DelayOnClickListener(){
			public void delayOnClick(View arg0) {
				// The URL is the auth base URL, then "/", the app's language name, and
				// "/User/FindID". The find-password link below differs only in its last segment.
				String URI = CoreConstants.BaseURL.AUTH_WEB_URL + "/" + Common.getLanguageName(getApplicationContext()) + "/User/FindID";
				CWebViewController.getInstance().showWebPageWebView(GaltevelLoginGUIActivity.this, URI, Text.values[90]);
			}
		});
		
		findPW.setOnClickListener(new DelayOnClickListener(){
			public void delayOnClick(View arg0) {
				String URI = CoreConstants.BaseURL.AUTH_WEB_URL + "/" + Common.getLanguageName(getApplicationContext()) + "/User/FindPassword";
				CWebViewController.getInstance().showWebPageWebView(GaltevelLoginGUIActivity.this, URI, Text.values[91]);
			}
		});
		
	}
	
	
	private void startMemberActivity() {
		Intent intent = new Intent(this, GaltevelMemberActivity.class);
		// Request code 7777 is the one onActivityResult checks before closing this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(AuthConstants.IS_JOIN, true);
		startActivityForResult(intent, 7777);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onConfiguration(int orientation) {
		
		LinearLayout.LayoutParams originalParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// In portrait, weight 0 lets each panel take its natural height. In landscape, both panels
		// get weight 1, so they split the row's free width equally.
		originalParam.weight = 0;
		
		LinearLayout.LayoutParams equalParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		equalParam.weight = 1;
		
		// ORIENTATION_PORTRAIT is 1, the same value as LinearLayout.VERTICAL, so portrait stacks
		// the panels. Landscape (2) is not VERTICAL, so the panels are laid out in a row.
		mMainLayout.setOrientation(orientation);
		
		// Portrait always shows divider 1 and hides divider 2, without checking the login flags.
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			mLeftLayout.setLayoutParams(originalParam);
			mRightLayout.setLayoutParams(originalParam);
			
			mOrLine1Layout.setVisibility(View.VISIBLE);
			mOrLine2Layout.setVisibility(View.GONE);
			
		}else{
			mLeftLayout.setLayoutParams(equalParam);
			mRightLayout.setLayoutParams(equalParam);
			
			mOrLine1Layout.setVisibility(View.GONE);

			// In landscape, divider 2 is shown only when account login is on and at least one
			// social login is on. For example, account on, Facebook off and Google on gives
			// VISIBLE; account on with both social logins off gives GONE.
			if(!AuthCommon.getUseGaltevelLogin(GaltevelLoginGUIActivity.this)){
				mOrLine2Layout.setVisibility(View.GONE);
			}else{
				if(!AuthCommon.getUseFacebookLogin(GaltevelLoginGUIActivity.this)
						&& !AuthCommon.getUseGoogleLogin(GaltevelLoginGUIActivity.this)){
					mOrLine2Layout.setVisibility(View.GONE);
				}else{
					mOrLine2Layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private LoginGUIListener mLoginGUIListener = new LoginGUIListener() {
		
		@Override
		public void onSuccess() {
			// On success the screen closes. On failure it stays open so the user can try again.
			finish();
		}
		
		@Override
		public void onFailure() {
			
		}
		
	};
	
	/**
	 * Despite its name, this filter rejects only insertions made entirely of Hangul jamo or
	 * syllables. Typing "a" is kept and typing "가" becomes "". Pasting "a가" is kept whole because
	 * not every character is Hangul. For a deletion, src is empty, matches, and "" is returned,
	 * which still deletes.
	 */
	protected InputFilter filterAlphaNum = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣]*$"); //한글만 찾는다. 
			
	        if (!ps.matcher(src).matches()) return src;
	        
	        return "";
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// The fade runs on every finish, including those triggered by the login listener and by
		// the sign-up result.
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("Galtevel", "onConfigurationChanged " + newConfig.orientation);
		onConfiguration(newConfig.orientation);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CLog.w(TAG, "requestCode : " + requestCode + " / resultCode :" + resultCode);
		
		// The screen closes only when both the request code and the result code are 7777. Any
		// other result leaves it open.
		if(requestCode == 7777 && resultCode == 7777)
			finish();
	}

}
