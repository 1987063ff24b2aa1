/*
 * Sends a push-token registration to the push server and reports the result to a listener on the
 * main thread. registerPushToken stores the listener, makes a Handler on the main looper, builds a
 * JSON body and calls sendHttp. sendHttp POSTs on a new thread and posts message 0 for HTTP 200,
 * or message 1 for a null response, any other status, or an exception. Both fields are replaced on
 * every call, so a request still in flight reports to the listener of the latest call.
 */
package com.galtevel.push.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.network.HttpRequest;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GcmClientUtils {
	private Handler mHandler;
	private HttpHelperListener mHelperListener;
	
	private void makeHandler(Context context) {
		mHandler = new Handler(context.getMainLooper()) {
			// Runs on the main looper, so listener callbacks may update UI.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0:
					mHelperListener.onSuccess();
					break;
				case 1:
					mHelperListener.onFailure();
					break;				
				}
			}
		};
	}
	
	/**
	 * synchronized covers only creating and starting the thread; the POST itself runs on that
	 * thread.
	 */
	private synchronized void sendHttp(final JSONObject pushData, final String url) {
		Thread th = new Thread(new Runnable() {
			public void run() {
			try{
				String params = pushData.toString();
				
				HttpRequest.HttpResponse response = HttpRequest.doPost(url, params, null);
				// Only 200 counts as success; any other code, 204 included, is reported as
				// failure.
				if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
					mHandler.sendEmptyMessage(1);					
					return;	
				}
				
				mHandler.sendEmptyMessage(0);
			}catch(Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
			}
		});
		th.start();
	}
	
	public void registerPushToken(Context context, String deviceKey, int gameId, String pushId, 
			String carrierCode, String language, String pushType,
			int isGetPush, int platformId, String userNo, HttpHelperListener listener) {
		JSONObject jsonData 	= new JSONObject();	
		
		mHelperListener 		= listener;
		
		makeHandler(context);
		
		try {
			String serverUrl = CoreConstants.BaseURL.PUSH_URL + "/user";
			jsonData.put("DeviceKey", deviceKey);
			jsonData.put("GameId", gameId);				
			jsonData.put("PushId", pushId);
			jsonData.put("CarrierCode", carrierCode);
			jsonData.put("Language", language);
			jsonData.put("PushType", pushType);
			jsonData.put("IsGetPush", isGetPush);
			jsonData.put("PlatformId", platformId);
			jsonData.put("UserNo", userNo);
			// GaltevelUserNo always goes out empty, and the push id is sent twice, as PushId and
			// as pushId, which JSON treats as two keys.
			jsonData.put("GaltevelUserNo", "");
			jsonData.put("pushId", pushId);
			
			sendHttp(jsonData, serverUrl);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
