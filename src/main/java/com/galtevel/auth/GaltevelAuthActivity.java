/*
 * Runs one Google Play or Facebook login, chosen by an intent extra, and then closes itself.
 * onCreate puts a controller on the shared GaltevelAuth singleton and starts its login. The
 * controller's callbacks report to the listener stored on that same singleton and call finish().
 * onActivityResult passes each result to whichever controllers are set. If both are set, both get
 * it: Google through its controller, Facebook through the active Session.
 */
package com.galtevel.auth;

import android.content.Intent;
import android.os.Bundle;

import com.galtevel.auth.common.AuthConstants;
import com.galtevel.auth.common.AuthLogSender;
import com.galtevel.auth.googleplus.GooglePlayController;
import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.facebook.FacebookController;
import com.facebook.Session;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class GaltevelAuthActivity extends GaltevelActivity{
	
	private static final String TAG = "GaltevelAuthActivity";
	private GaltevelAuth mGaltevelAuth = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		
		// A missing extra falls back to AuthConstants.LOGIN_INTENT_TYPE_GOOGLE.
		int loginType = getIntent().getIntExtra(AuthConstants.LOGIN_INTENT_TYPE, AuthConstants.LOGIN_INTENT_TYPE_GOOGLE);

		// The controllers are stored on the shared GaltevelAuth instance, so onActivityResult and
		// onDestroy reach them through it rather than through fields of this activity.
		mGaltevelAuth = GaltevelAuth.getInstance();
		
		// The Google type selects Google Play login, anything else Facebook
		if(loginType == AuthConstants.LOGIN_INTENT_TYPE_GOOGLE){
			// The controller must be assigned before the login call, because loginGooglePlay and
			// loginFacebook read it back from mGaltevelAuth.
			setGoogleController();
			loginGooglePlay();
		}else{
			setFacebookController();
			loginFacebook();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// No Google controller is created on the Facebook path, so this field can be null here.
		if(mGaltevelAuth != null && mGaltevelAuth.mGooglePlayController != null){
			mGaltevelAuth.mGooglePlayController.dismissProgressDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		CLog.i(TAG, "requestCode : " + requestCode + " / resultCode :" + resultCode);
		if( mGaltevelAuth != null && mGaltevelAuth.mGooglePlayController != null){
			// Logs the "authAccount" extra at error level, but only when the result carries an
			// intent. It does this before forwarding the result.
			if(data != null)CLog.e("email", data.getStringExtra("authAccount") + "");
			mGaltevelAuth.mGooglePlayController.onActivityResult(requestCode, resultCode);
		}
		if(mGaltevelAuth != null && mGaltevelAuth.mFacebookController != null){
			// Facebook results go through the active Session, not the controller. With no active
			// session the result is dropped.
			Session session = Session.getActiveSession();
			if(session != null)session.onActivityResult(GaltevelAuthActivity.this, requestCode, resultCode, data);	
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onStart(){
		super.onStart();
		CLog.w(TAG, "onStart()");
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	

	/**
	 * Back is swallowed, so the screen closes only when a controller callback calls finish().
	 */
	@Override
	public void onBackPressed() {}
	
	private void loginGooglePlay(){
		mGaltevelAuth.mGooglePlayController.requestGoogleLogin(GooglePlayController.REQUEST_TYPE_GOOGLE_PLUS_LOGIN);
	}
	
	private void loginFacebook(){
		mGaltevelAuth.mFacebookController.requestFacebookLogin(1);
	}

	private void setGoogleController(){
		// Every callback in this anonymous subclass calls finish(), so any login outcome closes
		// the activity.
		mGaltevelAuth.mGooglePlayController = new GooglePlayController(this){
			
			public void onSuccessGoogleLogin(int type, String token, String googleName) {
				GaltevelAuth.getInstance().mGooglePlayListener.onSuccess(token, googleName);
				
				GaltevelAuthActivity.this.finish();
			}


			// Post success reports an empty token and name to the Google listener.
			public void onSuccessPost() {
				
				GaltevelAuthActivity.this.finish();
				
				GaltevelAuth.getInstance().mGooglePlayListener.onSuccess( "", "");
			}
			
			public void onFailGoogleLogin(int errorCode) {
				// An error code of 0 is not sent to AuthLogSender, but the listener still receives
				// onFailure(0). A failure inside the log sender is caught so the listener is still
				// notified.
				if(errorCode != 0 ){
					try {
						AuthLogSender.sendGoogleLoginFail(errorCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				GaltevelAuth.getInstance().mGooglePlayListener.onFailure(errorCode);
				
				GaltevelAuthActivity.this.finish();
			}

			// The friend list is not passed on; the listener gets an empty success.
			public void onSuccessFriendList( final PersonBuffer p) {
				GaltevelAuthActivity.this.finish();
				
				GaltevelAuth.getInstance().mGooglePlayListener.onSuccess("", "");
			}
		
		};
	}
	
	private void setFacebookController(){
		mGaltevelAuth.mFacebookController = new FacebookController(this){
			public void onFailFacebookLogin(int facebookType, String message) {
				GaltevelAuthActivity.this.finish();
				// The failure code given to the listener is facebookType; the message is dropped.
				GaltevelAuth.getInstance().mFacebookListener.onFailure(facebookType);
			}
			
			public void onSuccessFacebookLogin(int facebookType, String token) {
				GaltevelAuthActivity.this.finish();
				// Facebook supplies no name, so the second argument is empty.
				GaltevelAuth.getInstance().mFacebookListener.onSuccess(token, "");
				
			}
		};
	}
}
