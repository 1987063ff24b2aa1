/*
 * Checks and requests runtime permissions, treating every permission as granted below Android M.
 * request stores the caller's callback in the static mCallback, then either reports true at once
 * or starts PermissionActivity, which later reports through that same field. A second request
 * before the first finishes replaces the callback.
 */
package com.galtevel.core.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PermissionUtil {

	public interface PermissionRequsetCallback {
		public abstract void onRequestPermissionsResult (int requestCode, boolean result);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean hasSelfPermission(Activity activity, String permission) {
		// Below M, install-time grants apply, so the method returns true without checking.
		if (isMNCAndOver()) {
			return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	static boolean hasSelfPermission(Activity activity, String[] permissions) {
		if (isMNCAndOver()) {
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * An empty array returns true here, so callers check its length first.
	 */
	static boolean verifyPermissions(int[] grantResults) {
	// Verify that each required permission has been granted, otherwise return false.
	for (int result : grantResults) {
		if (result != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
	}
		return true;
	}
	
	static boolean isMNCAndOver() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	static PermissionRequsetCallback mCallback;
	
	public static void request(Activity activity, int requestCode, String[] permissions, String description, String descriptionButton, PermissionRequsetCallback callBack) {
		mCallback = callBack;
		// Launches the activity only on M or later with at least one permission not yet held;
		// otherwise the callback runs synchronously with true.
		if (isMNCAndOver() && hasSelfPermission(activity, permissions) == false) {

			
			Intent intent = new Intent(activity, PermissionActivity.class);
			intent.putExtra("requestCode", requestCode);
			intent.putExtra("permissions", permissions);
			intent.putExtra("description", description);
			intent.putExtra("descriptionButton", descriptionButton);
			activity.startActivity(intent);
		} else {
			callBack.onRequestPermissionsResult(requestCode, true);
		}
		
	}

}
