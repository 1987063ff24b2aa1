/*
 * Downloads one URL off the UI thread and hands the body to a subclass. onPreExecute shows a
 * shared progress dialog, and doInBackground performs a GET and keeps the body only on HTTP 200.
 * onPostExecute routes null to onFailure and anything else to onSuccess, then dismisses the
 * dialog.
 */
package com.galtevel.auth.agree;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

import com.galtevel.core.common.SingleTon;
import com.galtevel.core.network.HttpRequest;

public abstract class DownloadAsynTask extends AsyncTask<String, Void, String> {

	private static final int ReadTimeOut = 10;
	private static final int ConnTimeOut = 10;
	private Context mContext;

	public DownloadAsynTask(Context context) {
		mContext = context;
	}

	public abstract void onSuccess(String result);

	public abstract void onFailure();

	@Override
	protected String doInBackground(String... params) {

		String result = null;
		try {

			// Only the first parameter is used.
			HttpRequest.HttpResponse response = HttpRequest.doGet(params[0], null);

			if (response != null) {
				if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
					// Any other status, a null response or an exception leaves result null, which
					// is then reported as a failure.
					result = response.getContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result == null) {
			onFailure();
		} else {
			onSuccess(result);
		}

		SingleTon.getInstance().dismissProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		SingleTon.getInstance().showProgressDialog(mContext, "Loading...");
	}
}
