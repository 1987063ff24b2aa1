// Stand-in for the T store sample's ConverterFactory: reads a response with Gson.
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {
	public static class Converter {
		public Response fromJson(String json) {
			return new Gson().fromJson(json, Response.class);
		}
	}

	public static Converter getConverter() {
		return new Converter();
	}
}
