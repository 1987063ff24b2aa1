/*
 * Runs one purchase inside its own activity. onCreate reads the extras NStorePay put in the
 * Intent, initializes the IAP base class with the app code and API key, and posts the payment
 * request to the UI thread. The base class then calls a result callback; onError,
 * onPaymentCanceled and onPaymentCompleted each report to NStorePay.mPayResultHandler when it is
 * set and then finish the activity. A back press reports code 1, the same as a cancel.
 */
package com.galtevel.pay.nstore;

import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NStorePayActivity extends NIAPActivity {

	private static final String		tag = "GaltevelPay";

	/**
	 * Builds a three-line log of request type, result and extra value; a null result logs nothing.
	 */
	private void printResult(String funcName, NIAPResult result) {
		if (result == null)
		{
			return;
		}

		String typeDesc = result.getRequestType().getDesc();
		String resultDesc = result.getResult();
		String extraDesc = result.getExtraValue();

		String log = "[ " + funcName + " ]" + "\n";
		log = log + "Request Type : " + typeDesc + "\n";
		log = log + "Result Detail : " + resultDesc + "\n";
		log = log + "Extra Value : " + extraDesc;

		CLog.i(tag, log);
	}

	@Override
	public void onBackPressed() {
		CLog.i(tag, "onBackPressed");
		if (NStorePay.mPayResultHandler != null) {
			NStorePay.mPayResultHandler.onFailed(1, "", "");
		} 
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		CLog.d(tag, bundle.toString());
		final String productId = bundle.getString("productId");
		String appCode = bundle.getString("appCode");
		String apiKey = bundle.getString("apiKey");
		final int price;
		// productInfo holds the price as a string; a null or non-integer value such as "1,000"
		// reports 201 and finishes before initialize is called.
		try {
			price = Integer.parseInt(bundle.getString("productInfo"));
		} catch (Exception e) {
			e.printStackTrace();
			NStorePay.mPayResultHandler.onFailed(201, "", "producPrice is wrong");
			this.finish();
			return;
		}
		final String option = bundle.getString("option");

		// initialize runs before the payment request is posted below.
		initialize(appCode, apiKey);

		CLog.d(tag, "ApiKey=" + apiKey + " ,AppCode=" + appCode);
		CLog.d(tag, "ProductId=" + productId + " ,Price=" + price + " ,Option=" + option);

		// 인터렉션이 있는 로직(requestPayemnt 포함)은 반드시 runOnUiThread로 실행되도록 한다.
		runOnUiThread(new Runnable() {
			public void run() {
				
				requestPayment(productId, price, option);
				
			}
		});
	}

	// API Plugin method's
	@Override
	public void onError(NIAPResult result) {
		if (result == null ) {
			return;
		}

		CLog.d(tag, "result="+ result.getResult());

		String typeDesc = result.getRequestType().getDesc();
		// These defaults stand unless the result parses as JSON with string fields code and
		// message; any parse failure resets the code to ERS999.
		String errorCode = "ERS999";// default error code
		String errorMessage = "unknown error has occured";
		try {
			JSONObject error = new JSONObject(result.getResult());
			errorCode = error.getString("code");
			errorMessage = error.getString("message");
		} catch (Exception e) {
			errorCode = "ERS999";
		}
		
		if (NStorePay.mPayResultHandler != null) {
			
			// ERV010 maps to 205; every other code, including the ERS999 default, maps to 200.
			if (errorCode.equals("ERV010"))
			{
				NStorePay.mPayResultHandler.onFailed(205, errorCode, errorMessage);
			} else
			{
				NStorePay.mPayResultHandler.onFailed(200, errorCode, errorMessage);
			}
		} 
		finish();
	}

	@Override
	public void onPaymentCanceled(NIAPResult result) {

		printResult("call onPaymentCanceled", result);

		if (NStorePay.mPayResultHandler != null) {
			NStorePay.mPayResultHandler.onFailed(1, "", "");
		} 
		finish();
	}

	@Override
	public void onPaymentCompleted(NIAPResult result) {
		String transactionId = null;
		String option = null;

		// 결과항목 처리
		printResult("call onPaymentCompleted", result);

		if (result != null) {
			String resultJson = result.getResult();
			String extraJson = result.getExtraValue();

			// receiptObject wraps both parsed documents as {"result": ..., "extra": ...} and
			// becomes the receipt string passed to onSuccess.
			JSONObject receiptObject = new JSONObject();

			try {
				JSONObject varObj = new JSONObject(resultJson);
				JSONObject extObj = new JSONObject(extraJson);

				receiptObject.put("result", varObj);
				receiptObject.put("extra", extObj);
			} catch (JSONException e) {
				e.printStackTrace();
				// Nulling both strings makes the success check below fail even if a transaction id
				// could be found.
				resultJson = null;
				extraJson = null;
			}

			// The transaction id is paymentSeq inside the receipt string nested in the result
			// JSON, which the block above may have nulled. A missing extra field only leaves option
			// null.
			try {
				JSONObject varObj = new JSONObject(resultJson);
				JSONObject extObj = new JSONObject(varObj.getString("receipt"));
				transactionId = extObj.getString("paymentSeq");
				try {
					option = extObj.getString("extra");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Success needs all three values; for example, valid result and extra JSON whose
			// receipt lacks paymentSeq still reports 202.
			if (resultJson != null && extraJson != null && transactionId != null) {
				if (NStorePay.mPayResultHandler != null) {
					NStorePay.mPayResultHandler.onSuccess(transactionId, receiptObject.toString(), option);
				} 
			} else {
				// 호출 실패처리 영역
				if (NStorePay.mPayResultHandler != null) {
					NStorePay.mPayResultHandler.onFailed(202, "", "");
				} 
			}
		} else {
			// A null result also reports 202.
			if (NStorePay.mPayResultHandler != null) {
				NStorePay.mPayResultHandler.onFailed(202, "", "");
			} 
		}
		finish();
	}

	/**
	 * This callback and the three after it only log; they neither notify the handler nor finish
	 * the activity.
	 */
	@Override
	public void onReceivedLicenses(NIAPResult result) {

		printResult("call onReceivedLicenses", result);
	}

	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
		printResult("call onReceivedPaymentSeq", result);
	}

	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		printResult("call onReceivedProductInfos", result);
	}

	@Override
	public void onReceivedReceipt(NIAPResult result) {
		printResult("call onReceivedReceipt", result);
	}
}
