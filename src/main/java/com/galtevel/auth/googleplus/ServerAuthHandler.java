/*
 * Receives the ID token from the GoogleApiClient server-auth-code flow and passes it to the
 * controller, whose getToken later saves and reports it. The check callback always answers that no
 * authorization is needed. The upload callback returns true after only logging the server auth
 * code.
 */
package com.galtevel.auth.googleplus;

import android.util.Log;

import com.galtevel.core.common.CLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class ServerAuthHandler implements GoogleApiClient.ServerAuthCodeCallbacks
{
	private static final String TAG = ServerAuthHandler.class.getSimpleName();
	private GooglePlayController mController;

	public ServerAuthHandler(GooglePlayController controller)
	{
		super();
		this.mController = controller;
	}



	@Override
	public CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet)
	{
		Log.i(TAG, "Checking if server is authorized.");
		CLog.e("onCheckServerAuthorization", "idToken " + (idToken != null ? "received" : "null"));

		mController.setIdToken(idToken);
		// With auth not required, the client proceeds without requesting scopes for the server.
		return CheckResult.newAuthNotRequiredResult();
	}

	@Override
	public boolean onUploadServerAuthCode(String idToken, String serverAuthCode)
	{
		mController.setIdToken(idToken);
		CLog.e("onUploadServerAuthCode", "idToken " + (idToken != null ? "received" : "null"));
		CLog.e("onUploadServerAuthCode", "serverAuthCode " + (serverAuthCode != null ? "received" : "null"));
		return true;
	}
}
