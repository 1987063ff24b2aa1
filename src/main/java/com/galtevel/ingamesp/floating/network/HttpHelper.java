/*
 * Singleton that posts the floating menu request as JSON on an AsyncTask and reports the HTTP
 * outcome through the agree package's HttpHelperListener. requestFloatingList builds the body and
 * the target URL and hands both to AsyncJson. The isLoading flag turns away new requests until
 * onPostExecute or onCancelled clears it. A status of exactly 200 counts as success; every other
 * result goes to onFailure.
 */
package com.galtevel.ingamesp.floating.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.ingamesp.GaltevelInGameSPConstants;
import com.galtevel.ingamesp.agree.network.HttpHelper.HttpHelperListener;
import com.galtevel.ingamesp.agree.network.HttpHelper.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper
{
	
	public static final int ERROR_TYPE_LOGIN_FAIL = 1;
	public static final int ERROR_TYPE_LOGOUT_FAIL = 2;
	public static final int ERROR_TYPE_UNDERCONSTRUCTION = 3;
	public static final int ERROR_TYPE_BLOCK_USER = 4;
	
	private static HttpHelper mInstance;
	Context mContext;
	
	private boolean isLoading = false;

	private HttpHelperListener mHttpHelperListener = null;

	private final static String TAG = "FloatingHttpHelper";
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_BAD_REQUEST = 400;
	public final static int RESULT_NOT_FOUND = 404;
	public final static int RESULT_INTERNAL_SERVER_ERROR = 500;
	public final static int RESULT_UNKNOWN_ERROR = 8999;

	private static final int ConnTimeOut = 10;
	private static final int ReadTimeOut = 10;
	private final static int HTTP_STATUS_OK = 200;

	public static synchronized HttpHelper getInstance()
	{
		if (mInstance == null)
			mInstance = new HttpHelper();
		return mInstance;
	}

	/**
	 * Background에서 Http 호출하고 성공/실패를 결과로 콜백 호출한다.
	 * 
	 * @param context
	 * @param platformId
	 * @param userType
	 * @param marketid
	 * @param listener
	 */
	public void requestFloatingList(Context context, int platformId, int userType, int marketid, HttpHelperListener listener)	{
		// A call made while a request is in flight returns at once, and its listener is never
		// called.
		if(isLoading) return;
		
		isLoading = true;

		// The listener is kept in a single instance field, so only the latest accepted request's
		// listener receives the result.
		mHttpHelperListener = listener;

		JSONObject json = new JSONObject();
		JSONObject arg = new JSONObject();
		StatusUtils statusUtils = new StatusUtils(context);
		try
		{
			// The URL travels in a second JSONObject so that doInBackground receives it as req[1],
			// with the body as req[0].
			arg.put("url", CoreConstants.BaseURL.FLOATING_URL + "/menu/list/" + CoreConstants.GAME_ID);
			json.put("PlatformId", platformId);
			json.put("UserType", userType);
			json.put("OsType", GaltevelInGameSPConstants.OSType);
			json.put("MarketId", marketid);
			json.put("MobileNetwork", statusUtils.getCarrierCode());
			json.put("Language", Common.getLanguageName(context));
			new AsyncJson(context).execute(json, arg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failure while building the request is reported synchronously, with the exception
			// text as resultBody.
			ResultData result = new ResultData();
			result.resultBody = e.toString();
			mHttpHelperListener.onFailure(result);
		}

	}

	class AsyncJson extends AsyncTask<JSONObject, Void, ResultData>
	{

		public AsyncJson(Context context)
		{
			// Sets the enclosing HttpHelper's mContext field, not a field of the task.
			mContext = context;
		}

		@Override
		protected ResultData doInBackground(JSONObject... req)
		{
			String url;
			String jsonString = null;
			ResultData result = new ResultData();
			// Starting at RESULT_UNKNOWN_ERROR (8999) means a missing URL or a null response ends
			// in onFailure, because 8999 is not 200.
			result.httpStatus = RESULT_UNKNOWN_ERROR;
			result.resultBody = null;
			try
			{
				url = req[1].getString("url");
				jsonString = req[0].toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return result;
			}
			HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();

			header.addProperty("Content-Type", "application/json");

			HttpRequest.HttpResponse ret = HttpRequest.doPost(url, jsonString, header);
			if (null != ret)
			{
				result.httpStatus = ret.getStatusCode();
				result.resultBody = ret.getContent();
			}
			return result;
		}

		@Override
		protected void onCancelled()
		{
			// Cancellation only clears the flag; neither listener callback runs.
			isLoading = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ResultData result)
		{
			isLoading = false;
			// Only 200 counts as success, so 204 or 500 both go to onFailure; the body is passed
			// through unparsed.
			if (result.httpStatus == HTTP_STATUS_OK)
			{
				mHttpHelperListener.onSuccess(result);
			}
			else
			{
				mHttpHelperListener.onFailure(result);
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}
