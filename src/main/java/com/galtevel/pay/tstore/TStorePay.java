/*
 * Runs a purchase through IapPlugin without a separate activity. pay builds a JSON request with
 * makeRequest, sends it, and maps the asynchronous response to the caller's PayCallback.
 * initialize must be called first, since makeRequest upper-cases mAppCode and the plugin mode
 * comes from mIsTest. A request that fails to start is reported at once; every other outcome is
 * reported from the plugin callback, which also exits the plugin.
 */
package com.galtevel.pay.tstore;

import android.app.Activity;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.pay.IPayInterface;
import com.galtevel.pay.IProductCallback;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public class TStorePay implements IPayInterface {
	public final static String	RELEASE			= "release";
	public final static String	DEVELOPMENT		= "development";

	private static final String tag = "GaltevelPay";
	Activity					mActivity;
	String						mAppCode;
	/**
	 * Defaults to true, so development mode is used until initialize passes false.
	 */
	boolean						mIsTest			= true;

	public TStorePay(Activity activity) {
		mActivity = activity;
	}

	private String makeRequest(final String productID) {
		ParamsBuilder paramsBuilder = new ParamsBuilder();
		// Tid 는 TStore에서 발급하지만 요청시에는 사용하지 않음
		paramsBuilder.put("appid", mAppCode.toUpperCase());
		paramsBuilder.put("product_id", productID);
		paramsBuilder.put("product_name", "");
		paramsBuilder.put("tid", "");
		paramsBuilder.put("bpinfo", "");
		return paramsBuilder.build();
	}

	@Override
	public void initialize(int serviceId, String appCode, String apiKey, boolean isTest) {
		mAppCode = appCode;
		mIsTest = isTest;
	}

	@Override
	public void requestProductInfos(String[] productIds, IProductCallback productHandler) {
	}

	@Override
	public void pay(final String productId, final int productType, final String price, String goodsName, final PayCallback handler)
	{
		// mIsTest true selects DEVELOPMENT, false selects RELEASE.
		IapPlugin iapPlugin = IapPlugin.getPlugin(mActivity, (mIsTest ? DEVELOPMENT : RELEASE));

		String jsonCommand = TStorePay.this.makeRequest(productId);
		CLog.d(tag, "requestData="+ jsonCommand);
		Bundle bundle = iapPlugin.sendPaymentRequest(jsonCommand, new IapPlugin.RequestCallback() {

			@Override
			public void onResponse(IapResponse result)
			{
				// Exiting before inspecting the result means every return path below has already
				// released the plugin.
				iapPlugin.exit();
				// Empty content, an unparseable body or a missing result all report 202.
				if (result == null || result.getContentLength() <= 0)
				{
					handler.onFailed(202, "", "");
					return;
				}

				Response response = ConverterFactory.getConverter().fromJson(result.getContentToString());
				if (response == null || response.result == null)
				{
					handler.onFailed(202, "", "");
					return;
				}
				
				if(CoreConstants.IS_DEBUG)
				{
					StringBuffer sBuffer = new StringBuffer();
					sBuffer.append("onResponse() \n");
					sBuffer.append("From:" + result.getContentToString()).append("\n");
					sBuffer.append("To:" + response.toString());
					CLog.d(tag, sBuffer.toString());
				}


				// Store code "0000" is success: txid becomes the transaction id, the raw response
				// body the receipt, and the option is empty.
				if (response.result.code.equals("0000"))
				{
					handler.onSuccess(response.result.txid, result.getContentToString(), "");

				}else
				{
					// Store codes map as 9001 to 203, 3108 to 205, 9100 to 1, and any other to
					// 200; the store's own code and message are passed along.
					int code = 200;
					if (response.result.code.equals("9001"))
					{
						code = 203;
					}else if (response.result.code.equals("3108"))
					{
						code = 205;
					}else if (response.result.code.equals("9100"))
					{
						code = 1;
					}
					handler.onFailed(code, response.result.code, response.result.message);
				}

			}

			@Override
			public void onError(String requestId, String errorCode, String errorMsg)
			{
				handler.onFailed(200, errorCode, errorMsg);
				iapPlugin.exit();
			}
		});


		// A null bundle or an empty req.id means the request was not accepted, so 201 is reported
		// and the plugin is exited here.
		if (bundle == null)
		{
			// 응답없을경우에 서버와 통신 불가하므로 결제 진행 안됨.
			handler.onFailed(201, "", "sendPaymentRequest : Bundle is null");
			iapPlugin.exit();
		}else
		{
			String requestId = bundle.getString("req.id");
			if (requestId == null || requestId.length() == 0)
			{
				// 응답없을경우에 서버와 통신 불가하므로 결제 진행 안됨.
				handler.onFailed(201, "", "sendPaymentRequest : RequestId is empty");
				iapPlugin.exit();
			}
		}
	}

}
