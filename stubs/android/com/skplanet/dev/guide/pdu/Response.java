// Stand-in for the T store sample's Response.
package com.skplanet.dev.guide.pdu;

public class Response {
	public String api_version;
	public String identifier;
	public String method;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}

	@Override
	public String toString() {
		return "Response{method=" + method + ", code=" + (result == null ? null : result.code) + ", txid="
				+ (result == null ? null : result.txid) + "}";
	}
}
