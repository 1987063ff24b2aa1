/*
 * Wraps one GoogleApiClient, built with the Games and Plus APIs, email and profile scopes and a
 * server auth code request, to run sign-in, visible-friend loading and interactive posts for a
 * subclass that receives outcomes through four abstract callbacks. Each request method records its
 * operation in the static mGoogleType. It then acts at once if the client is connected, or calls
 * connect() and lets onConnected dispatch on that type. Connection failures that have a resolution
 * start the resolution UI, and the host activity must feed its result back through
 * onActivityResult. The login token arrives from ServerAuthHandler through setIdToken.
 */
package com.galtevel.auth.googleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.SingleTon;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.PersonBuffer;

public abstract class GooglePlayController implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>
{
	/**
	 * The no-argument constructor leaves this null, so setActivity and then initGoogleApiClient
	 * must run before any other method.
	 */
	private Activity mActivity;

	public static final int REQUEST_TYPE_GOOGLE_PLUS_LOGIN 						= 1001;
	private static final int REQUEST_TYPE_GOOGLE_PLUS_FRIEND_VISIBLE_LIST 		= 1002;
	private static final int REQUEST_TYPE_GOOGLE_PLUS_FRIEND_CONNECTED_LIST 	= 1003;
	private static final int REQUEST_TYPE_GOOGLE_POST  							= 1004;
	/**
	 * Request code for the resolution activity started in onConnectionFailed; onActivityResult
	 * matches on it.
	 */
	private static final int REQUEST_CODE_GOOGLE_LOGIN = 8999;
	public GoogleApiClient mGoogleApiClient;
	private static final String SCOPE_PROFILE = "https://www.googleapis.com/auth/userinfo.profile";
	private static final String SCOPE_EMAIL   = "https://www.googleapis.com/auth/userinfo.email";

	/**
	 * Static, so it is shared by every instance; -1 means no pending operation, and onConnected
	 * then does nothing.
	 */
	private static int mGoogleType = -1;
	
	private ConnectionResult mConnectionResult;
	/**
	 * Stops a second resolution UI from opening while one is showing; it is cleared in
	 * onActivityResult or when sending the resolution intent fails.
	 */
	private boolean mIntentInProgress;

	private String mIdToken = "";
	private String mGoogleName;

	/**
	 * Filled only by ServerAuthHandler; getToken saves this value and reports it as the login
	 * token.
	 */
	private String mGoogleToken;

	void setIdToken(String token)
	{
		mGoogleToken = token;
	}

	String getIdToken()
	{
		return mGoogleToken;
	}

	/**
	 * Looks the resource up by name and returns 0 when no such string exists, in which case the
	 * getString call in initGoogleApiClient throws Resources.NotFoundException.
	 */
	private int getGoogleClientId()
	{
		return mActivity.getResources().getIdentifier("google_client_id", "string", mActivity.getPackageName());
	}
	
	public GooglePlayController()
	{
		
	}

	public GooglePlayController(Activity activity)
	{
		this.mActivity = activity;
		initGoogleApiClient();
	}

	public void initGoogleApiClient()
	{
		CLog.e("GOOGLE PLUS", "");
		Games.GamesOptions go = Games.GamesOptions.builder().build();

		// The handler keeps a reference to this controller so the server auth callbacks store the
		// token here.
		ServerAuthHandler handler = new ServerAuthHandler(this);

		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API, go)
				.addScope(Games.SCOPE_GAMES)
				.addApi(Plus.API)
				.addScope(new Scope(SCOPE_EMAIL))
				.addScope(new Scope(SCOPE_PROFILE))
				.requestServerAuthCode(mActivity.getResources().getString(getGoogleClientId()), handler)
				.build();
	}

	/**
	 * When connected, it clears the default account and revokes access; the revoke callback
	 * reconnects and invalidates the token again. The token is also invalidated at once, and any
	 * exception is printed and swallowed.
	 */
	public void clearToken()
	{
		CLog.e("GOOGLE PLUS", "" + mGoogleApiClient.isConnected());
		CLog.e("GOOGLE PLUS ing", "" + mGoogleApiClient.isConnecting());
		
		try
		{
			if(mGoogleApiClient.isConnected())
			{
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				PendingResult<Status> pending = Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
				pending.setResultCallback(new ResultCallback<Status>()
				{
					@Override
					public void onResult(Status status)
					{
						
						// A failed revoke may leave the client connected, so it is disconnected
						// first so that connect() starts a fresh session.
						if(!status.isSuccess())
							mGoogleApiClient.disconnect();

						mGoogleApiClient.connect();
						GoogleAuthUtil.invalidateToken(mActivity, mGoogleToken);
					}
				});
			}

			GoogleAuthUtil.invalidateToken(mActivity, mGoogleToken);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * When not connected, the load is deferred: connect() leads to onConnected, which sees this
	 * type and calls loadVisible.
	 */
	public void requestFriendList()
	{
		mGoogleType = REQUEST_TYPE_GOOGLE_PLUS_FRIEND_VISIBLE_LIST;
		CLog.e("", "");
        if( mGoogleApiClient.isConnected() )
		{
			Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
		}
		else
		{
			mGoogleApiClient.connect();
		}
	}

	/**
	 * The outcome returns through onActivityResult with REQUEST_TYPE_GOOGLE_POST as the request
	 * code.
	 */
	public void requestPost(Intent in)
	{
		mGoogleType = REQUEST_TYPE_GOOGLE_POST;
		CLog.e("", "");

		mActivity.startActivityForResult(in, REQUEST_TYPE_GOOGLE_POST);
	}

	public void requestGoogleLogin(int requestType)
	{
		CLog.w();
		mGoogleType = REQUEST_TYPE_GOOGLE_PLUS_LOGIN;

		// Any code other than SUCCESS, such as a missing or outdated Play services install, goes
		// straight to onFailGoogleLogin without touching the client.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

        if (errorCode != ConnectionResult.SUCCESS)
        {
        	onFailGoogleLogin(errorCode);
        }
		else
        {
        	if (mGoogleApiClient.isConnected())
        	{
        		getToken();
        	}
        	else
        	{
        		mGoogleApiClient.connect();
        	}
        }
	}

	/**
	 * The background step checks the connection and fetches the current player's display name off
	 * the main thread; onPostExecute then runs on the main thread.
	 */
	private void getToken()
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{

			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				CLog.e("GOOGLE PLUS", "isConnected " + mGoogleApiClient.isConnected());
				CLog.e("GOOGLE PLUS", "isConnecting" + mGoogleApiClient.isConnecting());
				if (!mGoogleApiClient.isConnected())
				{
					return false;
				}
				else
				{
					mGoogleName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
					CLog.e("GOOGLE PLUS", "token " + (mGoogleToken != null ? "present" : "missing"));
					return true;
				}
			}
			@Override
			protected void onPostExecute(Boolean isSuccess)
			{
				if(isSuccess)
				{
					// The token is persisted before the subclass is told of success.
					AuthCommon.saveGoogleToken(mActivity, mGoogleToken);
					onSuccessGoogleLogin(mGoogleType, mGoogleToken, mGoogleName);
				}
				else
				{
					// A reconnect comes back through onConnected, which calls getToken again while
					// mGoogleType is still the login type.
					mGoogleApiClient.reconnect();
				}

				// Runs on both branches, so the dialog is dismissed even while a reconnect is
				// pending.
				dismissProgressDialog();
			}
		}.execute();
	}

	/**
	 * The host activity must forward its results here. For the resolution code, only RESULT_OK
	 * with an idle client reconnects. For example, a cancelled sign-in gives RESULT_CANCELED (0),
	 * which reaches onFailGoogleLogin(0).
	 */
	public void onActivityResult(int requestCode, int responseCode)
	{
		CLog.e("GOOGLE PLUS", requestCode + "/" + responseCode);

		if(requestCode == REQUEST_CODE_GOOGLE_LOGIN)
		{
			mIntentInProgress = false;
			// RESULT_OK while the client is already connected or connecting also falls to the
			// failure branch.
			if (responseCode == Activity.RESULT_OK && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
			{
				mGoogleApiClient.connect();
			}
			else
			{
				onFailGoogleLogin(responseCode);
				dismissProgressDialog();
			}
		}
		else if(requestCode == REQUEST_TYPE_GOOGLE_POST)
		{
			if(responseCode == Activity.RESULT_OK)
				onSuccessPost();
			else
				Toast.makeText(mActivity, "Failed to create interactive post.", Toast.LENGTH_LONG).show();
		}
	}

	public void connect()
	{
		mGoogleApiClient.connect();
	}

	public void disconnect()
	{
		mGoogleApiClient.disconnect();
	}
	
	@Override
	public void onConnected(Bundle bundle)
	{
		CLog.e("GOOGLE PLUS", bundle != null ? bundle.toString() : "");

		CLog.e("mGoogleType", ""+mGoogleType);
	    // Post requests need no connection, so they and the initial -1 fall through to default.
	    switch (mGoogleType)
        {
            case REQUEST_TYPE_GOOGLE_PLUS_LOGIN:
            	getToken();
            	break;
			case REQUEST_TYPE_GOOGLE_PLUS_FRIEND_VISIBLE_LIST:
				Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
				break;
            default:
                break;
        }
	}

	@Override
	public void onResult(People.LoadPeopleResult peopleData)
	{
		CLog.e("", "code " + peopleData.getStatus().getStatusCode());
	    switch (peopleData.getStatus().getStatusCode())
        {
            case CommonStatusCodes.SUCCESS:
            	onSuccessFriendList(peopleData.getPersonBuffer());
            	break;
            // SIGN_IN_REQUIRED makes the client disconnect and connect again, which repeats
            // loadVisible through onConnected.
            case CommonStatusCodes.SIGN_IN_REQUIRED:
            	mGoogleApiClient.disconnect();
            	mGoogleApiClient.connect();
            	break;
            default:
            	CLog.e("", "Error when listing people: " + peopleData.getStatus());
                break;
        }

	    // Reached for every status, including the retry case, so the dialog never outlives the
	    // result.
	    dismissProgressDialog();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		CLog.e("GOOGLE PLUS", cause + "");
		// The pending request is not retried here; only the dialog is dismissed.
		dismissProgressDialog();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		CLog.e("GOOGLE PLUS", "onConnectionFailed"
				+ (result != null ? result.toString() : ""));

		mConnectionResult = result;

		// A failure without a resolution is only logged, and the subclass is not notified.
		if(!mIntentInProgress)
		{
			if(mConnectionResult.hasResolution())
			{
				try
				{
					// Set before starting the UI so that failures reported while it is open are
					// ignored.
					mIntentInProgress = true;
					Log.e("GOOGLE PLUS", "startIntentSenderForResult");
			        mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_GOOGLE_LOGIN);
				}
				catch (IntentSender.SendIntentException e)
				{
					Log.e("GOOGLE PLUS", "SendIntentException");
					mIntentInProgress = false;
					// Retrying connect() can bring control back here with the flag cleared.
					mGoogleApiClient.connect();
				}
			}
		}
	}

	public abstract void onFailGoogleLogin(int errorCode);

	public abstract void onSuccessGoogleLogin(int type, String token, String googleName);

	public abstract void onSuccessFriendList(PersonBuffer personBuffer);

	public abstract void onSuccessPost();

	public void dismissProgressDialog()
	{
		// The dialog belongs to the SingleTon instance and is left alone while the activity is
		// finishing.
		if(!mActivity.isFinishing())
		{
			CLog.e("", "dismissProgressDialog");
			SingleTon.getInstance().dismissProgressDialog();
		}
	}

	private void showProgressDialog()
	{
		if(!mActivity.isFinishing() && !mActivity.isDestroyed())
		{
			CLog.e("", "showProgressDialog");
			SingleTon.getInstance().showProgressDialog(mActivity, "Loading...", AlertDialog.THEME_HOLO_DARK);
		}
	}

	/**
	 * Replacing the activity does not rebuild mGoogleApiClient, which keeps the activity it was
	 * built with.
	 */
	public void setActivity(Activity activity)
	{
		this.mActivity = activity;
	}
}
