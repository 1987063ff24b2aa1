/*
 * Shows a sign-up screen that either joins a new account or converts the current one, chosen by
 * the IS_JOIN intent extra, which is true when absent. Views are looked up by resource name at
 * runtime, so the layout must provide every named id. The id, password and email form is checked
 * locally before it is passed, with this activity and one shared listener, to the GaltevelAuth
 * singleton; the Facebook and Google buttons skip those checks. A success callback sets result
 * 7777 and closes the screen, and the column layout is rebuilt whenever the orientation changes.
 */
package com.galtevel.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.auth.agree.AgreeDetailActivity;
import com.galtevel.auth.common.AuthCommon;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.auth.common.DelayOnClickListenerForDialog;
import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.push.common.DelayOnClickListener;
import com.galtevel.core.text.Text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaltevelMemberActivity extends GaltevelActivity {
	private static final String TAG = "GaltevelMemberActivity";
	/**
	 * Decides join versus convert in all three button handlers; it is assigned once in onCreate.
	 */
	private boolean isJoin = true;
	
	/**
	 * Static and assigned in onCreate before any getId call, because getId resolves every resource
	 * name against it.
	 */
	public static String PACKAGE_NAME;
	
	private LinearLayout mMainLayout;
	private LinearLayout mLeftLayout;
	private LinearLayout mRightLayout;
	private RelativeLayout mOrLine1Layout;
	private RelativeLayout mOrLine2Layout;
	
	/**
	 * Shared by all three buttons; onSuccess closes the screen with result 7777, while onFailure
	 * leaves it open.
	 */
	private LoginGUIListener mLoginGUIListener = new LoginGUIListener() {

		@Override
		public void onSuccess() {
			setResult(7777);
			finish();
		}

		@Override
		public void onFailure() {
		}
		
	};
	
	// Rejects input made only of Korean characters
	protected InputFilter filterAlphaNum = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence sequence, int start, int end, Spanned dest, int dstart, int dend) {
			// The pattern is compiled on every edit and tested against the whole inserted text:
			// inserting "가나" returns "" and is dropped, but "a가" passes unchanged because it is
			// not purely Korean.
			Pattern korPattern = Pattern.compile("^[ㄱ-ㅣ가-힣]*$");

			if(korPattern.matcher(sequence).matches()){
				return "";
			}

			return sequence;
		}
	};  
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isJoin = this.getIntent().getBooleanExtra(AuthConstants.IS_JOIN, true);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		PACKAGE_NAME = getPackageName();
		
		int mainViewId = getId("activity_member_gui","layout");
		int mainFrameId = getId("member_gui_main_frame","id");
		int leftLayoutId = getId("member_gui_left_layout","id");
		int rightLayoutId = getId("member_gui_right_layout","id");
		int orLineId1 = getId("member_gui_orline_1","id");
		int orLineId2 = getId("member_gui_orline_2","id");
		
		View mainView = inflater.inflate(mainViewId, null);
		
		mMainLayout = (LinearLayout)mainView.findViewById(mainFrameId);
		mLeftLayout = (LinearLayout)mainView.findViewById(leftLayoutId);
		mRightLayout = (LinearLayout)mainView.findViewById(rightLayoutId);
		mOrLine1Layout = (RelativeLayout)mainView.findViewById(orLineId1);
		mOrLine2Layout = (RelativeLayout)mainView.findViewById(orLineId2);

		// onConfiguration uses the five layout fields found above, so it has to run after those
		// lookups; here it applies the starting orientation, and onConfigurationChanged applies it
		// again later.
		Configuration config = getResources().getConfiguration(); 
		onConfiguration(config.orientation);
		
		this.setContentView(mainView);
		initGaltevelLoginLayout(mainView);
		initLanguageLayout(mainView);
	}

	private boolean checkEmail(String email){
		if(email == null || email.equals("")){
			return false;
		}

		String regEX="^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return checkReg(email,regEX);
	}

	/**
	 * Requires a leading letter followed by at least five more letters or digits, so the minimum
	 * is six characters: "abc123" passes, "abc12" is too short, and "1abcde" fails on its first
	 * digit. The input field itself caps the length at 20.
	 */
	private boolean checkId(String memberID){
		if(memberID == null || memberID.equals("")){
			return false;
		}

		String regEX = "^[a-zA-Z]+[0-9a-zA-Z]{5,19}$";
		return checkReg(memberID,regEX);
	}

	/**
	 * Needs six or more characters and must not contain the id as a substring, so id "player1"
	 * with password "player123" is rejected. checkText has already passed checkId, so memberID is
	 * non-empty here.
	 */
	private boolean checkPassword(String memberID, String memberPassword){
		if(memberPassword == null || memberPassword.equals("")){
			return false;
		}
		if(memberPassword.length() < 6){
			return false;
		}
		if(memberPassword.contains(memberID)){
			return false;
		}
		return true;
	}

	private boolean checkReg(String search,String regEX){
		Pattern pattern = Pattern.compile(regEX);
		Matcher matcher = pattern.matcher(search);
		return matcher.matches();
	}

	/**
	 * Checks run in the order id, password, email; only the first failure shows its message, so
	 * each tap produces at most one popup.
	 */
	private boolean checkText(String memberID, String memberPassword, String email){
		if(!checkId(memberID)){
			showErrorPopupNoListener("" , Text.values[76], 1,"");
			return false;
		}
		else if(!checkPassword(memberID,memberPassword)){
			showErrorPopupNoListener("" , Text.values[77], 1,"");
			return false;
		}
		else if(!checkEmail(email)){
			showErrorPopupNoListener("" , Text.values[87], 1,"");
			return false;
		}
		return true;
	}
	
	/**
	 * Resources.getIdentifier returns 0 when no resource has that name and type.
	 */
	private int getId(String name, String type){
		return getResources().getIdentifier(name, type, PACKAGE_NAME);
	}
	
	private void initGaltevelLoginLayout(View mainView){
		int headerId = getId("member_gui_header", "id");
		int inputIdId = getId("member_gui_id_edt", "id");
		int inputPasswordId = getId("member_gui_pw_edt", "id");
		int inputEmailId = getId("member_gui_email_edt", "id");
		int joinId = getId("member_gui_signup_btn", "id");
		int faceBookId = getId("member_gui_facebook_btn", "id");
		int googleId = getId("member_gui_google_btn", "id");
		
		TextView header = (TextView)mainView.findViewById(headerId);
		final EditText inputId = (EditText)mainView.findViewById(inputIdId);
		final EditText inputPassword = (EditText)mainView.findViewById(inputPasswordId);
		final EditText inputEmail = (EditText)mainView.findViewById(inputEmailId);
		Button join = (Button)mainView.findViewById(joinId);
		Button faceBook = (Button)mainView.findViewById(faceBookId);
		Button google = (Button)mainView.findViewById(googleId);
		
		// The id is capped at 20 characters, while the password only gets the Korean-only filter
		// and no length cap.
		inputId.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		inputPassword.setFilters(new InputFilter[] {filterAlphaNum});
		
		// Asks keyboards that honour this private option to open in English input mode.
		inputId.setPrivateImeOptions("defaultInputmode=english;");
		inputPassword.setPrivateImeOptions("defaultInputmode=english;");
		
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = inputId.getText().toString();
				String password = inputPassword.getText().toString();
				String email = inputEmail.getText().toString();
				// Nothing is sent to GaltevelAuth unless all three fields pass their checks.
				if(!checkText(id, password, email)){
					return;
				}
				
				if(isJoin){
					GaltevelAuth.getInstance().joinByGaltevel(GaltevelMemberActivity.this, id, password, email, mLoginGUIListener);
				} else {
					GaltevelAuth.getInstance().convertByGaltevel(GaltevelMemberActivity.this, id, password, email, mLoginGUIListener);
				}
			}
		});
		
		faceBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isJoin){
					GaltevelAuth.getInstance().joinByFaceBook(GaltevelMemberActivity.this, mLoginGUIListener);
				} else {
					GaltevelAuth.getInstance().convertByFaceBook(GaltevelMemberActivity.this, mLoginGUIListener);
				}
			}
		});
		
		google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isJoin){
					GaltevelAuth.getInstance().joinByGooglePlay(GaltevelMemberActivity.this, mLoginGUIListener);
				} else {
					GaltevelAuth.getInstance().convertByGooglePlay(GaltevelMemberActivity.this, mLoginGUIListener);
				}
			}
		});
		header.setText(Text.values[75]);
		inputId.setHint(Text.values[92]);
		inputPassword.setHint(Text.values[93]);
		inputEmail.setHint(Text.values[100]);
		join.setText(Text.values[85]);
		
		faceBook.setText(Text.values[86]);
		google.setText(Text.values[102]);
		
		// Each sign-in route is hidden separately from its AuthCommon flag; when Galtevel login is
		// off, the whole left column is removed.
		if(!AuthCommon.getUseGaltevelLogin(this)){
			mLeftLayout.setVisibility(View.GONE);
		}
		
		if(!AuthCommon.getUseFacebookLogin(this)) {
			faceBook.setVisibility(View.GONE);
		}
		
		if(!AuthCommon.getUseGoogleLogin(this)) {
			google.setVisibility(View.GONE);
		}
	}
	
	private void initLanguageLayout(View mainView){
		int termsId = getId("member_gui_terms", "id");
		int policyId = getId("member_gui_policy", "id");
		
		TextView otherInfo = (TextView)mainView.findViewById(getId("member_gui_other_additional", "id"));
		otherInfo.setText(Text.values[78]);
		
		TextView terms = (TextView)mainView.findViewById(termsId);
		TextView policy = (TextView)mainView.findViewById(policyId);
		// OR-ing in the underline flag keeps any paint flags already set.
		terms.setPaintFlags(terms.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		policy.setPaintFlags(policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		terms.setText(Text.values[48]);
		policy.setText(Text.values[63]);
		
		// Callers pass 0 for the terms text and 1 for the policy text, and reuse the shown label
		// as the title for AgreeDetailActivity.
		terms.setOnClickListener(new DelayOnClickListener() {
			@Override
			public void delayOnClick(View view) {
				startAgreeActivity(0, Text.values[48]);
			}
		});

		policy.setOnClickListener(new DelayOnClickListener() {
			@Override
			public void delayOnClick(View view) {
				startAgreeActivity(1, Text.values[63]);
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every close, including the success path, so both exits fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CLog.w(TAG, "onActivityResult");
	}
	
	private void onConfiguration(int orientation) {
		
		// Weight 0 lets each column keep its wrapped height in portrait, and weight 1 splits the
		// space evenly between the two columns in landscape.
		LinearLayout.LayoutParams originalParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		originalParam.weight = 0;
		
		LinearLayout.LayoutParams equalParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		equalParam.weight = 1;
		
		// The configuration orientation value is passed straight to the main layout.
		mMainLayout.setOrientation(orientation);
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLeftLayout.setLayoutParams(originalParam);
			mRightLayout.setLayoutParams(originalParam);
			
			mOrLine1Layout.setVisibility(View.VISIBLE);
			mOrLine2Layout.setVisibility(View.GONE);
		} else {
			mLeftLayout.setLayoutParams(equalParam);
			mRightLayout.setLayoutParams(equalParam);
			
			mOrLine1Layout.setVisibility(View.GONE);
			// In landscape, the second divider shows only when Galtevel login is on and at least
			// one of Facebook or Google is on.
			if(!AuthCommon.getUseGaltevelLogin(this)) {
				mOrLine2Layout.setVisibility(View.GONE);
			} else if(AuthCommon.getUseFacebookLogin(this) || AuthCommon.getUseGoogleLogin(this)) {
				mOrLine2Layout.setVisibility(View.VISIBLE);
			} else {
				mOrLine2Layout.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		
		Log.e("Galtevel", "onConfigurationChanged " + newConfig.orientation);
		// Re-applies the column layout to the existing views instead of inflating them again.
		onConfiguration(newConfig.orientation);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showPopupDialog(String title, String msg, String yesStr, String cancelStr, String okStr,
								DelayOnClickListenerForDialog listener, DialogInterface.OnCancelListener cancelListener, boolean isCancelable)
	{
		// The Holo light theme constructor is used only above API 10; older releases get the
		// default builder.
		AlertDialog.Builder alertBox = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ?
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT) :
			new AlertDialog.Builder(this);

		alertBox.setTitle(title);
		alertBox.setCancelable(isCancelable);
		alertBox.setMessage(msg);
		// Each label maps to a fixed slot: yesStr to negative, cancelStr to neutral and okStr to
		// positive. A null label leaves that button out, and all buttons share one listener.
		if (yesStr != null)
			alertBox.setNegativeButton(yesStr, listener);
		if (cancelStr != null)
			alertBox.setNeutralButton(cancelStr, listener);
		if (okStr != null)
			alertBox.setPositiveButton(okStr, listener);

		alertBox.setOnCancelListener(cancelListener);

		alertBox.create().show();
	}

	private void startAgreeActivity(int type, String title) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		Intent i = new Intent();
		i.setClass(getApplicationContext(), AgreeDetailActivity.class);
		i.putExtra("agreeContentsType", type);
		i.putExtra("agreeTitle", title);
		// NEW_TASK with CLEAR_TOP brings an existing AgreeDetailActivity forward and clears the
		// activities above it on that task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		this.startActivity(i);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Shows msg with one button labelled Text.values[7] and no listener, so tapping it only
	 * dismisses the dialog; back can also cancel it.
	 */
	public void showErrorPopupNoListener(String title, String msg, int type, final String serverErrorCode) {
		showPopupDialog(title, msg, Text.values[7], null, null, null, null, true);
	}

}
