/*
 * Base activity that wakes the screen, keeps it on, dismisses the keyguard and enters immersive
 * full-screen mode when created. It applies immersive mode again each time the window regains
 * focus. Pause, resume and focus changes are also debug-logged.
 */
package com.galtevel.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class GaltevelActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		CommonUtils.setImmersiveMode(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CLog.i();
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		CLog.i();

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		CLog.i();
		if(hasFocus){
			// Applied again on focus gain, because the system UI flags may have been cleared while
			// another window held focus.
			CommonUtils.setImmersiveMode(this);
		}
	}

	
}
