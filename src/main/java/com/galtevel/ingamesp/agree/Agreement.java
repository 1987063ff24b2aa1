package com.galtevel.ingamesp.agree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Singleton that holds the close listener and the stored agreement flag.
 */
public class Agreement {

	protected AgreeViewListener mAgreeViewListener = null;
	private static final String SHARED_PREFERENCE_NAME = "galtevel.pref.sms_agreement";
	/**
	 * The flag lives under this key in this preferences file. Reading any other key returns false,
	 * so the screen would show again.
	 */
	private static final String IS_SERVICE_AGREE = "isServiceAgree2";

	private static Agreement instance = new Agreement();

	private Agreement() {
	}

	/**
	 * getInstance
	 * 
	 * @return Agreement instance 반환
	 */
	public synchronized static Agreement getInstance() {
		// instance is created eagerly at class load, so this branch only guards against it being
		// null.
		if (instance == null) {
			instance = new Agreement();
		}
		return instance;
	}

	public void setAgreeViewListener(AgreeViewListener listener) {
		this.mAgreeViewListener = listener;
	}

	/**
	 * Agreement activity를 띄우기 Main code
	 * 
	 * @param context
	 * @param listener
	 *            Agreement Notify Listener
	 */
	public void showAgreement(Context context, AgreeViewListener listener) {
		setAgreeViewListener(listener);
		startAgreeActivity(context);
	}

	public void startAgreeActivity(Context context) {

		// If the user already agreed, no activity starts and the listener is notified directly,
		// when one is set.
		if (!getServiceAgreement(context)) {
			Intent intent = new Intent();
			intent.setClass(context, AgreeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else {
			// 이미 동의했으면 바로 닫힘을 알린다.
			if (mAgreeViewListener != null)
				mAgreeViewListener.onClosedAgreement();
		}
	}

	/**
	 * sms 전송 agreement 체크 여부 확인
	 * 
	 * @param context
	 * @return 동의 여부
	 */
	public boolean getServiceAgreement(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(IS_SERVICE_AGREE, false);
	}

	/**
	 * sms 전송 agreement 체크 여부 등록
	 * 
	 * @param context
	 * @param isAgree
	 * @return 저장 성공 여부
	 */
	public boolean setServiceAgreement(Context context, boolean isAgree) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IS_SERVICE_AGREE, isAgree);
		// commit() writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

}
