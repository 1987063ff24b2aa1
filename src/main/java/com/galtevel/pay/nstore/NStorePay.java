/*
 * Starts a payment by handing its arguments to NStorePayActivity through Intent extras. The
 * activity reads them, runs the purchase and reports back through the static mPayResultHandler,
 * which pay stores just before starting the activity. initialize must run before pay, because pay
 * copies the stored app code and API key into the extras. requestProductInfos does nothing.
 */
package com.galtevel.pay.nstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.pay.IPayInterface;
import com.galtevel.pay.IProductCallback;

public class NStorePay implements IPayInterface {
	private Activity	mActivity;

	private String		mApiKey;
	private String		mAppCode;

	public static final int PRODUCT_INFO_REQUEST_CODE = 1000;
	public static final int	PRODUCT_INFO_RESULT_CODE = 1001;

	static final String tag = "GaltevelPay";
	/**
	 * Static so the separately started activity can reach it; each pay call replaces it, so only
	 * the latest caller gets results.
	 */
	public static PayCallback mPayResultHandler = null;
	public NStorePay( Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initialize(int serviceId, String appCode, String apiKey, boolean isTest) {
		mAppCode = appCode;
		mApiKey = apiKey;
	}

	@Override
	public void requestProductInfos(String[] productIds, IProductCallback productHandler) {
		
	}

	@Override
	public void pay(String productId, int productType, String price, String goodsName, PayCallback handler)
	{
		// A null or empty price fails at once with code 201 and no activity starts; otherwise the
		// price string travels as productInfo and the activity parses it as an int.
		if (price == null || price.length() == 0)
		{
			handler.onFailed(201, "", "productInfo is empty");
			return;
		}
			
		mPayResultHandler = handler;
		Intent intent = new Intent(mActivity, NStorePayActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("apiKey", mApiKey);
		bundle.putString("appCode", mAppCode);
		bundle.putString("productId", productId);
		bundle.putString("productInfo", price);
		bundle.putString("option", goodsName);

		intent.putExtras(bundle);

		CLog.d(tag, bundle.toString());
		mActivity.startActivity(intent);

	}
}
