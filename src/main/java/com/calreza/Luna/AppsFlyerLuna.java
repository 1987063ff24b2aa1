/*
 * Unity player activity subclass that only adds a debug log after creation, while onNewIntent
 * simply defers to UnityPlayerActivity.
 */
package com.calreza.Luna;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class AppsFlyerLuna extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Unity","AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB");

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
