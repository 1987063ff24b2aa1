/*
 * Fetches the text at the first given URL with an HTTP GET off the UI thread and passes it to
 * onSuccess, or calls onFailure when the content is null. The shared progress dialog is shown from
 * before the request until after the callback.
 */
package com.galtevel.ingamesp.agree;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.SingleTon;
import com.galtevel.core.network.HttpRequest;

public abstract class DownloadAsynTask extends AsyncTask<String, Void, String> {
	
	private static final int ConnTimeOut = 10;
	private static final int ReadTimeOut = 10;
	
	private Context mContext;
	
	public DownloadAsynTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpRequest.HttpResponse httpResponse = HttpRequest.doGet(params[0], null);
		return httpResponse.getContent();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			onFailure();
		} else {
			onSuccess(result);
		}
		// The dialog is dismissed after the callback, whichever branch ran.
		SingleTon.getInstance().dismissProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		SingleTon.getInstance().showProgressDialog(mContext, "Loading...");
	}

	public abstract void onSuccess(String result);

	public abstract void onFailure();

}
