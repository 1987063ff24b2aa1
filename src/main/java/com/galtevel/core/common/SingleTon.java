/*
 * Keeps at most one progress dialog open: showing a new one dismisses the old one, and dismissing
 * always clears the reference.
 */
package com.galtevel.core.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the one progress dialog that the SDK's screens share.
 */
public class SingleTon {
	private static SingleTon instance;
	private ProgressDialog mProgressDialog;

	public synchronized static SingleTon getInstance() {
		if (instance == null) {
			instance = new SingleTon();
		}
		return instance;
	}

	public void showProgressDialog(Context context, String message) {
		showProgressDialog(context, message, 0);
	}

	/**
	 * theme is an AlertDialog theme, such as 2 (THEME_HOLO_DARK); 0 takes the context's.
	 */
	public void showProgressDialog(Context context, String message, int theme) {
		// Errors while building or showing the dialog are logged, not thrown.
		dismissProgressDialog();
		try {
			mProgressDialog = new ProgressDialog(context, theme);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		} catch (Exception e) {
			CLog.e("", e.toString());
		}
	}

	public void dismissProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			CLog.e("", e.toString());
		}
		// Cleared even if dismiss threw, so the next show starts fresh.
		mProgressDialog = null;
	}
}
