/*
 * Runs a Facebook SDK login for a caller-chosen type and reports the outcome through two abstract
 * methods that a subclass implements. requestFacebookLogin stores the type in mFacebookType and
 * reuses or creates the active Session. It then either opens that session for read or reopens the
 * active session. SessionStatusCallback receives every later state change: an opened session's
 * token is saved through Utils and passed to onSuccessFacebookLogin, and an exception leads to
 * onFailFacebookLogin. mFacebookType is shared state, so a second request made before the first
 * finishes changes the type that both outcomes report.
 */
package com.galtevel.facebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

public abstract class FacebookController
{
	private static final String TAG = "FacebookController";
	/**
	 * Path appended to AUTH_WEB_URL to build the support page that the neutral dialog button
	 * opens.
	 */
	private static final String GALTEVEL_CS_PATH = "/content/html/cs.html";
	private static final String FACEBOOK_INFO_URL = "https://www.facebook.com/help/223900927622502";
	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	private Activity mActivity;
	private int mFacebookType;

	/**
	 * The neutral button opens the support page with the game id and language, and the negative
	 * button opens the Facebook help page. The positive button dismisses the dialog and reports a
	 * failure for the current login type.
	 */
	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_NEUTRAL:
					showBrowser(CoreConstants.BaseURL.AUTH_WEB_URL + GALTEVEL_CS_PATH + "?id=" + CoreConstants.GAME_ID + "&language=" + Common.getLanguageName(mActivity));
					break;

				case DialogInterface.BUTTON_NEGATIVE:
				showBrowser(FACEBOOK_INFO_URL);
					break;

				case DialogInterface.BUTTON_POSITIVE:
					if (dialog != null)
					{
						dialog.dismiss();
					}

					// Reports with mFacebookType, which is the type of the most recent login
					// request.
					onFailFacebookLogin(mFacebookType, "Facebook Error");
					break;

				default:
					break;
			}
		}
	};

	public FacebookController(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * The SDK calls this on each state change of the session it was registered with.
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			CLog.e(TAG, state.toString() + " : " + this.toString());

			if (exception != null)
			{
				// A cancellation skips the token clearing, but the failure is still reported
				// below.
				if (exception instanceof FacebookOperationCanceledException)
				{
					// A cancelled login keeps the stored token
				}
				else
				{
					CLog.w();
					// Any other error closes the session and drops the stored token before the
					// failure is reported.
					clearToken();
				}

				onFailFacebookLogin(mFacebookType, exception.getMessage());
			}
			else
			{
				CLog.w();
				// A state that is not opened and has no exception, such as opening or closed, only
				// logs here, and neither outcome method fires.
				if (session.isOpened())
				{
					CLog.e(TAG, "2session is opened :" + state);
					if (session.getAccessToken() != null && session.getAccessToken().equals(""))
					{
						CLog.w(TAG, "saveExtToken :exist");
					}

					// The token is stored before the subclass is notified of success.
					Utils.getInstance().saveFacebookToken(mActivity, session.getAccessToken());

					onSuccessFacebookLogin(mFacebookType, session.getAccessToken());
				}
				else
				{
					CLog.e(TAG, "2session is not opened :" + state);
					CLog.w(TAG, "saveExtToken :" + session.getAccessToken());
				}
			}
		}
	}

	/**
	 * The result arrives later and asynchronously through statusCallback, not through a return
	 * value.
	 */
	public void requestFacebookLogin(int facebookType)
	{
		facebookSDKLogin(facebookType, statusCallback);
	}

	public abstract void onSuccessFacebookLogin(int facebookType, String token);

	public abstract void onFailFacebookLogin(int facebookType, String message);

	/**
	 * Runs asynchronously; the response reaches the caller only through callback.
	 */
	public void requestGraphPath(Session session, String graphPath, Bundle params, Request.Callback callback)
	{
		Request request = new Request(session, graphPath, params, null, callback);
		request.executeAsync();
	}

	/**
	 * With no active session, a new Session is made, is neither opened nor closed, and goes to
	 * openRequest. A closed session is replaced by a fresh one that goes to openRequest. An opened
	 * one goes through openActiveSession with login UI allowed.
	 */
	private void facebookSDKLogin(int facebookType, Session.StatusCallback callback)
	{
		mFacebookType = facebookType;
		Session session = Session.getActiveSession();
		if (session == null)
		{
			CLog.e(TAG, "session == null");
			session = new Session(mActivity);
		}
		// Registered as active so that later getActiveSession calls, such as the one in
		// clearToken, find this session.
		Session.setActiveSession(session);

		CLog.e(TAG, "sessionstate : " + session.getState());
		if (session.isOpened() || session.isClosed())
		{
			if (session.isClosed())
			{
				CLog.e(TAG, "isClosed");
				session = new Session(mActivity);
				Session.setActiveSession(session);
				openRequest(session, callback);
			}
			else
			{
				CLog.e(TAG, "openActiveSession" + session.getState());
				Session.openActiveSession(mActivity, true, callback);
			}
		}
		else
		{
			CLog.e(TAG, "CREATED_TOKEN_LOADED");
			openRequest(session, callback);
		}
	}

	private void openRequest(Session session, Session.StatusCallback callback)
	{
		// Asks for the email and user_friends read permissions, uses single sign-on with fallback,
		// and sets the friends audience for posts.
		Session.OpenRequest request = new Session.OpenRequest(mActivity);
		request.setCallback(callback);
		request.setPermissions("email", "user_friends");
		request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		request.setDefaultAudience(SessionDefaultAudience.FRIENDS);

		session.openForRead(request);
	}

	private void showErrorDialog(Exception e)
	{
	}

	private void showBrowser(String url)
	{
		Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	/**
	 * Clears the active session's token. If no session is active, it opens a cached session
	 * without UI to clear that one instead. It then removes the stored copy and unsets the active
	 * session.
	 */
	public void clearToken()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.closeAndClearTokenInformation();
		}
		else
		{
			session = Session.openActiveSession(mActivity, false, null);
			if (session != null)
			{
				session.closeAndClearTokenInformation();
			}
		}
		Utils.getInstance().removeFacebookToken(mActivity);

		Session.setActiveSession(null);
	}

	/**
	 * Returns the token of a cached session, or an empty string when there is no cached session or
	 * its token is null, so the result is never null.
	 */
	public String getSavedAccessToken()
	{
		String exToken = "";
		Session session = Session.openActiveSessionFromCache(mActivity);
		if (session != null)
		{
			exToken = session.getAccessToken();
			if (exToken == null)
			{
				exToken = "";
			}
		}

		return exToken;
	}
}
