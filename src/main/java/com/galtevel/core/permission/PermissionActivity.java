/*
 * Runs a runtime permission request in its own screen and reports the outcome through
 * PermissionUtil's static callback. onCreate reads the request code, permissions, optional
 * description and button language from the intent. It then shows an explanation dialog that cannot
 * be dismissed, or requests at once. The system result sets permissionGranted and finishes the
 * activity, and onDestroy reports that flag, so PermissionUtil.request must store the callback
 * before starting this activity.
 */
package com.galtevel.core.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galtevel.core.common.CLog;
import com.galtevel.core.option.Language;
import com.galtevel.core.text.Text;

public class PermissionActivity extends Activity {
	private static final String TAG = "PermissionActivity";
	private static final int DEFAULT_REQUEST_CODE = 10001;
	private String[] mPermissions = null;
	private String mDescription = null;
	private String mButtonText = null;
	private int mRequestCode;
	boolean permissionGranted = false;
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermission() {
		requestPermissions(mPermissions, mRequestCode);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void showDescriptionDialog() {
		
		AlertDialog alert = new AlertDialog.Builder (this ).create ();
		// Together with the key listener, this leaves the positive button as the only way out of
		// the dialog.
		alert.setCancelable (false );
		alert.setOnKeyListener(new OnKeyListener() {
	
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				// Swallow the search key so it cannot dismiss the dialog
				if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
					return true;
				}
				return false;
			}
			
		});
		alert.setMessage(mDescription);
		alert.setButton(Dialog.BUTTON_POSITIVE, mButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestPermission();
			}
		});
		alert.show();
		
	}

	/**
	 * Empty so back cannot close the activity before the system answers.
	 */
	@Override
	public void onBackPressed () {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mRequestCode = intent.getIntExtra("requestCode", DEFAULT_REQUEST_CODE);
		mPermissions = intent.getStringArrayExtra("permissions");
		mDescription = intent.getStringExtra("description");
		mButtonText = intent.getStringExtra("descriptionButton");

		// The descriptionButton extra is read as a language code: performFiltering maps it into
		// Language.arrays (or "zh"/"en"), and that index picks the word from Text.NEXT, so both
		// arrays must share one order; with no match the raw extra stays the label.
		if (mButtonText != null && mButtonText.length()>0){
			String lang = Text.performFiltering (mButtonText);
			
			for (int i = 0; i < Language.arrays.length; i++) {
				if (lang.equals(Language.arrays [i])) {
					mButtonText = Text.NEXT [i];
					break;
				}
			}
			
		}
		
		
		CLog.d("", "RequestCode="+mRequestCode);
		
		// A null or empty description skips the dialog.
		if ( mDescription != null && mDescription.length()>0) {
			showDescriptionDialog();
		} else {
			requestPermission();
		}
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// The callback always fires here, whether the user granted, denied or the activity closed
		// another way. permissionGranted stays false unless the result for mRequestCode came back
		// with every entry granted.
		PermissionUtil.mCallback.onRequestPermissionsResult (mRequestCode, permissionGranted);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		
		// E.g. {CAMERA, RECORD_AUDIO} becomes "CAMERA, RECORD_AUDIO, ", used only in log lines.
		StringBuilder str = new StringBuilder();
		for (String permission : permissions) {
			str.append(permission).append(", ");
		}
		String permissionsString = str.toString();
		
		if (requestCode == mRequestCode) {
			CLog.i(TAG, "Received response for " + permissionsString + " permission request.");

			// Check that every requested permission has been granted
			if (grantResults.length > 0 && PermissionUtil.verifyPermissions(grantResults)) {
				CLog.i(TAG, permissionsString + " permission has now been granted.");
				permissionGranted = true;
			} else {
				CLog.i(TAG, permissionsString + " permission was NOT granted.");
			}
			
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
		// Finishes on every result, leading to onDestroy and the callback.
		finish();
	}

}
