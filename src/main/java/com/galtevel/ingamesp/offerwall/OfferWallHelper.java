/*
 * Reports an offer-wall launch to a logging endpoint and opens the offer wall through the shared
 * web-view controller. sendLaunchLog fills a JSON body on the calling thread from CoreConstants
 * values and device data read through StatusUtils. It then starts a new thread that encrypts the
 * body and posts it, so the caller returns before any network work. showOfferWall only forwards
 * its arguments to CWebViewController.
 */
package com.galtevel.ingamesp.offerwall;

import android.content.Context;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.cwebview.CWebViewController;

import org.json.JSONObject;

/**
 * 
 * OfferWall Helper Class
 *
 */
public final class OfferWallHelper {
    private OfferWallHelper(){
	    
	}
	
    /**
     *  OfferWall Launch Log Send 
     * @param context          : context 
     * @param nRunningTypeID : Application running type
     */
	public static void sendLaunchLog(final Context context, final int nRunningTypeID) {
		StatusUtils statusUtils = new StatusUtils(context);
		
		// Final so the anonymous thread can read it; every field is put before the thread starts,
		// so the thread only ever sees the finished object.
		final JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("PublishID", CoreConstants.PUBLISH_ID);
		    jsonObj.put("PlatformID", CoreConstants.PLATFORM_ID);
		    jsonObj.put("UserKey", CoreConstants.USER_KEY);
		    jsonObj.put("WorldCode", CoreConstants.WorldCode);
		    jsonObj.put("ServerCode", CoreConstants.ServerCode);
		    jsonObj.put("CharKey", CoreConstants.CharKey);
		    jsonObj.put("RunningTypeId", nRunningTypeID);
		    jsonObj.put("UUID", Utils.getInstance().getUUID(context));
		    jsonObj.put("DeviceID", statusUtils.getDeviceID());
		    jsonObj.put("Manufacturer", statusUtils.getManufacturer());
		    jsonObj.put("ModelNo", statusUtils.getModel());
		    jsonObj.put("OS", "Android");
		    jsonObj.put("OSVersion", statusUtils.getOSVersion());
		    jsonObj.put("Mcnc", statusUtils.getCarrierCode());
		    jsonObj.put("Ln", statusUtils.getLanguageName());
		    
		    // Nothing joins this thread or gets its result back, so a failed post is invisible to
		    // the caller.
		    Thread thread = new Thread() {
		        @Override
		        public void run() {
		        	// AES Encryption
					Crypto crypto = new Crypto();
					// A null result from encryption skips the post entirely, so no plain-text
					// fallback is sent.
					String strEncryptData = crypto.encryptWebAESToString(jsonObj.toString());
					
					if(strEncryptData != null) {
						// Quoting turns the cipher text into a JSON string literal to match the
						// application/json content type; for example cipher text abc is sent as
						// "abc" with the quotes.
						String encodedJsonStr = "\""+strEncryptData+"\"";
						
						HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
						header.addProperty("Content-Type", "application/json");
						// The version header is "A." followed by the SDK version constant.
						header.addProperty("X-SDK-Version", "A."+GaltevelInGameSP.Version);
						
						
						HttpRequest.doPost(CoreConstants.BaseURL.OFFER_WALL_LOG_URL, encodedJsonStr, header);
					}
		        }
		    };
		    thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Show OfferWall
     * @param context               : context
     * @param publishId          : PublishID
     * @param platformId         : PlatformID
     * @param userKey            : UserKey
     * @param userId             : UserID
     */
	public static void showOfferWall(Context context,int publishId,int platformId,String userKey, String userId) {
		CWebViewController.getInstance().showOfferWall(context,publishId, platformId, userKey, userId);
	}
}
