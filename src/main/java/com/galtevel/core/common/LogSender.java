package com.galtevel.core.common;

import android.content.Context;

import com.galtevel.core.network.HttpRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Impression and click log of promotions and ads: type is the surface (1 full banner, 4 floating,
 * 7 exit popup, 8 floating popup, 9 floating banner), action 2 = shown, 3 = clicked. Sent off the
 * main thread as a JSON array to BANNER_URL + "/Log".
 */
public class LogSender {

	public static class Content {
		int type;
		int id;
		int action;
		String date;
		String userKey;

		public Content(int type, int id, int action, String date, String userKey) {
			this.type = type;
			this.id = id;
			this.action = action;
			this.date = date;
			this.userKey = userKey;
		}
	}

	/**
	 * Current time in UTC+9.
	 */
	public static String getUTC9Date() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// A fixed offset with no daylight saving. The text carries no zone, so 00:30 UTC is sent
		// as 09:30:00.
		format.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
		return format.format(new Date());
	}

	public static void send(Context ctx, int type, int id, int action) {
		ArrayList<Content> list = new ArrayList<Content>();
		// USER_KEY is null before login; Gson leaves null fields out of the JSON by default.
		list.add(new Content(type, id, action, getUTC9Date(), CoreConstants.USER_KEY));
		send(ctx, list);
	}

	public static void send(Context ctx, final ArrayList<Content> list) {
		// Serialised on the caller's thread, so later changes to the list don't reach the body.
		// The field names are the JSON keys.
		final String body = new Gson().toJson(list);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
				header.addProperty(HttpRequest.HttpHeader.CONTENT_TYPE, "application/json");
				// One new thread per send; the reply and any failure are ignored.
				HttpRequest.doPost(CoreConstants.BaseURL.BANNER_URL + "/Log", body, header);
			}
		}).start();
	}
}
