/*
 * Builds JSON request bodies for the banner server's promotion-info and exit-popup endpoints,
 * posts them in the background and reports parsed results to a PromotionListener. Each request
 * method stores its request type and listener on the instance, puts the target URL into a second
 * JSON object and starts an AsyncJson task with the body and that object. The task posts off the
 * main thread, then reads the instance's current requestType and mListener when the reply arrives
 * to choose how to parse it. A second request started on the same instance before the first
 * finishes therefore changes how the first reply is handled. Promotion-info replies go through
 * getApiResultFromStrResponse, while exit-popup replies are parsed inline into a single
 * PromotionItem.
 */
package com.galtevel.ingamesp.banner.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.util.LinkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClientUtils {
	/**
	 * 200, 400, 404 and 500 match HTTP status codes; 900 is the task's starting result until a 200
	 * reply arrives, and 901 is passed to onFailure when building a request throws.
	 */
	private static final int RESULT_OK = 200;
	private static final int RESULT_BAD_REQUEST = 400;
	private static final int RESULT_NOT_FOUND = 404;
	private static final int RESULT_INTERNAL_SERVER_ERROR = 500;
	private static final int RESULT_ERROR = 900;
	private static final int RESULT_JSON_ERROR = 901;

	private static final int ConnTimeOut = 10;
	private static final int ReadTimeOut = 10;
	
	/**
	 * These values are stored in requestType and passed back as the last argument of each listener
	 * call, so one listener can tell which request a callback belongs to.
	 */
	public static int REQUEST_PROMOTION_INFO = 101;
	public static int REQUEST_PROMOTION_VIEW = 102;
	public static int REQUEST_PROMOTION_CLICK = 103;
	public static int REQUEST_BANNER_PROMOTION_CLICK = 104;
	public static int REQUEST_EXIT_POPUP_INFO = 105;

	/**
	 * Stays -1 until a request method runs; AsyncJson reads it when the reply arrives, not when
	 * the task starts.
	 */
	private int requestType = -1;

	private PromotionListener mListener = null;
	
	/**
	 * userToken, bannerCode, bannerType, appId, platformId and marketId are accepted but not sent in
	 * this request.
	 */
	public void requestExitPopupInfo(Context ctx, PromotionListener listener, String userToken,
			String bannerCode, String bannerType, String imageType, int appId, int platformId, int marketId) {
		
		this.requestType = REQUEST_EXIT_POPUP_INFO;
		this.mListener = listener;
		
		JSONObject json = new JSONObject();
		JSONObject info = new JSONObject();
		
		try {
			// The game id goes in the URL path. The second JSON object only carries the URL to
			// AsyncJson, which reads it from params[1].
			info.put("url", CoreConstants.BaseURL.BANNER_URL + "/Exit/List/" + CoreConstants.GAME_ID);
			
			StatusUtils status = new StatusUtils(ctx);
			
			json.put("ImageType", imageType);
			// The market id sent is the CoreConstants value.
			json.put("MarketId", CoreConstants.MARKET_ID);
			json.put("MobileNetwork", status.getCarrierCode());
			json.put("LanguageCode", status.getLanguageName());
			
			CLog.d("", json.toString());
			
			new AsyncJson().execute(json, info);
			
		} catch (Exception e) {
			// A failure while building the body is reported as 901 with the exception text, and no
			// task is started.
			e.printStackTrace();
			if (this.mListener != null) {
				this.mListener.onFailure(RESULT_JSON_ERROR, e.toString(), this.requestType);
			}
		}
		
	}
	
	public void requestPromotionInfo(Context ctx, PromotionListener listener, 
			String userToken, String bannerCode, String bannerType, String imageType, int appId, int platformId, int marketId) {
		
		this.requestType = REQUEST_PROMOTION_INFO;
		this.mListener = listener;
		
		JSONObject json = new JSONObject();
		JSONObject info = new JSONObject();
		
		try {
			info.put("url", CoreConstants.BaseURL.BANNER_URL + "/Promotion/Info");
			
			StatusUtils status = new StatusUtils(ctx);
			
			// Numeric ids are sent as strings, so an appId of 7 goes out as "7".
			json.put("GID", String.valueOf(appId));
			
			// the part after the first "_" of the banner code overrides the given banner type
			if(bannerCode != null && !"".equals(bannerCode)){
				try {
					// "BIG_300" gives "300" for bannerType. A value with no "_" throws here, and
					// bannerType keeps the caller's value.
					String[] temp = bannerCode.split("_");
					bannerType = temp[1];
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Only the second piece of the split is taken, so a bannerCode of "BIG_300_X" also
			// sends "300".
			json.put("BT", bannerType);
			json.put("IT", imageType);
			json.put("MID", String.valueOf(marketId));
			json.put("UK", userToken);
			json.put("PFID", String.valueOf(platformId));
			json.put("DID", status.getDeviceID());
			json.put("UID", Utils.getInstance().getUUID(ctx));
			json.put("MF", status.getManufacturer());
			json.put("M", status.getModel());
			json.put("OS", "Android");
			json.put("OSV", status.getOSVersion());
			json.put("Mcnc", status.getCarrierCode());
			json.put("Ln", status.getLanguageName());
			
			json.put("worldCode", CoreConstants.WorldCode);
			json.put("serverCode", CoreConstants.ServerCode);
			json.put("charKey", CoreConstants.CharKey);
			
			CLog.d("", json.toString());
			
			new AsyncJson().execute(json, info);
			
		} catch (Exception e) {
			e.printStackTrace();
			if (this.mListener != null) {
				this.mListener.onFailure(RESULT_JSON_ERROR, e.toString(), this.requestType);
			}
		}
		
	}
	
	class AsyncJson extends AsyncTask<JSONObject, Void, RequestResult> {
		
		@Override
		protected RequestResult doInBackground(JSONObject... params) {
			// Starting at 900 means a null response, a non-200 status or an exception all end as
			// failure. Only a 200 status sets 200 along with the body.
			RequestResult requestResult = new RequestResult();
			requestResult.result = RESULT_ERROR;
			
			try {
				// params[0] is the body and params[1] is the object carrying the URL, matching the
				// order passed to execute.
				String url = params[1].getString("url");
				String body = params[0].toString();
				
				HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
				header.addProperty("X-SDK-Version", "A." + GaltevelInGameSP.Version);
				header.addProperty("Content-Type", "application/json");
				 
				HttpRequest.HttpResponse response = HttpRequest.doPost(url, body, header);
				if (response != null) {
					if (response.getStatusCode() == RESULT_OK) {
						requestResult.result = RESULT_OK;
						requestResult.msg = response.getContent();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a non-200 status msg is left unset; only an exception fills it.
				requestResult.msg = e.toString();
			}
			
			return requestResult;
		}
		
		@Override
		protected void onPostExecute(RequestResult result) {
			if (result.result == RESULT_OK) {
				if (requestType == REQUEST_PROMOTION_INFO) {
					ApiResult apiResult = getApiResultFromStrResponse(result.msg);
					// Success here depends only on the item list. A reply with Success false but
					// with items still reaches onSuccess, while an empty or unparseable reply
					// reaches onFailure with 200 and the raw body.
					if (apiResult.listOfPromotionItem.size() > 0) {
						CLog.w();
						if (mListener != null) {
							mListener.onSuccess(apiResult, requestType);
						}
					} else {
						CLog.w();
						if (mListener != null) {
							mListener.onFailure(result.result, result.msg, requestType);
						}
					}
				}else if(requestType == REQUEST_EXIT_POPUP_INFO) {
					ApiResult apiResult = new ApiResult();
					JSONObject recvResultJson = null;
					try {
						recvResultJson = new JSONObject(result.msg);
						// success is set only when the body parses and "Result" is read; a reply
						// with Result 0 counts as success.
						apiResult.code = recvResultJson.getInt("Result");
						apiResult.success = (apiResult.code == 0);
					} catch (JSONException e) { e.printStackTrace(); }
					
					if(apiResult.success){
						try {
							// Only the first entry of Data is used. A missing or empty Data array,
							// or a missing field, throws and goes to onFailure below.
							JSONObject dataInfo = recvResultJson.getJSONArray("Data").getJSONObject(0);
							int ItemNo = dataInfo.getInt("ItemNo");
							int LinkType = dataInfo.getInt("LinkType");
							String Link = dataInfo.getString("Link");
							String ImageUrl = dataInfo.getString("ImageUrl");
							
							// map the server's link type to the promotion item's link type
							switch (LinkType) {
								case 1: LinkType = LinkUtils.LINKTYPE_EMPTY_URL; break;
								case 2: LinkType = LinkUtils.LINKTYPE_MARKET; break;
								case 3: LinkType = LinkUtils.LINKTYPE_URL; break;
								// Any other value is kept as the server sent it.
								default: break;
							}
							
							PromotionItem recvPromotionItem = new PromotionItem();
							recvPromotionItem.PID = ItemNo;
							recvPromotionItem.LT = LinkType;
							recvPromotionItem.PL = Link;
							recvPromotionItem.IU = ImageUrl;
							
							apiResult.listOfPromotionItem.add(recvPromotionItem);
							
							if(mListener != null){
								mListener.onSuccess(apiResult, requestType);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (mListener != null) {
								mListener.onFailure(result.result, result.msg, requestType);
							}
						}
					}else {
						// Reports 200 with the raw body when Result is not 0 or the body was not
						// readable.
						if (mListener != null) {
							mListener.onFailure(result.result, result.msg, requestType);
						}
					}
					
				}
			} else {
				// Reports 900 with msg, which holds the exception text or is unset after a non-200
				// status.
				if (mListener != null) {
					mListener.onFailure(result.result, result.msg, requestType);
				}
			}
		}
		
	}
	
	/**
	 * Parses a reply shaped as Success plus a Return object holding Code, Type and a Data array.
	 * If Success is missing, type is "Failed"; if Return is missing, code is -1. On any parse
	 * error, type holds the exception text, and items added before the error stay in the list.
	 */
	public static ApiResult getApiResultFromStrResponse(String response) {
		ApiResult apiResult = new ApiResult();
		
		try {
			JSONObject json = new JSONObject(response);
			
			if (json.has("Success")) {
				apiResult.success = json.optBoolean("Success", false);
				
				if (json.has("Return")) {
					// Return is read as a string and then parsed again as its own object.
					JSONObject returnObject = new JSONObject(json.getString("Return"));
					if (returnObject.has("Code")) {
						apiResult.code = returnObject.optInt("Code", -1);
					} else {
						apiResult.code = -1;
					}
					
					if (returnObject.has("Type")) {
						apiResult.type = returnObject.optString("Type", "");
					} else {
						apiResult.type = "Can not find key 'Type'";
					}
					
					// An absent or null Data leaves the list empty, which onPostExecute treats as
					// a failure.
					if (returnObject.has("Data") && !returnObject.isNull("Data")) {
						JSONArray data = returnObject.getJSONArray("Data");
						
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							
							// These defaults are used when a key is absent, and optInt and
							// optString also fall back to them when a value cannot be converted.
							int PID = -1;
							int RT = -1;
							String ED = "";
							String IN = "";
							String IU = "";
							String PL = "";
							int LT = -1;
							int S = -1;
							int IW = 0;
							int IH = 0;
							
							if (item.has("PID")) PID = item.optInt("PID", -1);
							if (item.has("RT")) RT = item.optInt("RT", -1);
							if(item.has("ED")) ED = item.optString("ED", "");
							if (item.has("IN")) IN = item.optString("IN", "");
							if(item.has("IU")) IU = item.optString("IU", "");
							if (item.has("PL")) PL = item.optString("PL", "");
							if (item.has("LT")) LT = item.optInt("LT", -1);
							if(item.has("S")) S = item.optInt("S", -1);
							if (item.has("IW")) IW = item.optInt("IW", 0);
							if(item.has("IH")) IH = item.optInt("IH", 0);
							
							PromotionItem promotionItem = new PromotionItem(PID, RT, ED, IN, IU, PL, LT, S, IW, IH);
							apiResult.listOfPromotionItem.add(promotionItem);
						}
					}
				} else {
					apiResult.success = false;
					apiResult.code = -1;
					apiResult.type = "Can not find key 'Return'";
				}
			} else {
				apiResult.success = false;
				apiResult.code = -1;
				apiResult.type = "Failed";
			}
		} catch (Exception e) {
			e.printStackTrace();
			apiResult.success = false;
			apiResult.code = -1;
			apiResult.type = e.toString();
		}
		
		return apiResult;
	}
	
}
