/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection. Every public entry point
 * goes through doNetworkHttpURLConnection, which picks POST when a body is given and GET
 * otherwise, applies the caller's headers and connects. doGet and doPost then pass through
 * doNetwork, which writes the body as UTF-8, reads the status and, for 200 or a caller-listed
 * error code, the body text, and then disconnects. The AsHttpURLConnection variants instead hand
 * the connected, unread connection to the caller. Results come back as an immutable HttpResponse,
 * or null when no status code was obtained.
 */
package com.galtevel.core.network;

import com.galtevel.core.common.CLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpRequest {
	private static final String TAG = "HttpRequest";

	private static final int BUFFER_SIZE = 4096;

	private static final int DEFAULT_HTTP_CONNECT_TIME = 10000;
	private static final int DEFAULT_HTTP_READ_TIME = DEFAULT_HTTP_CONNECT_TIME;

	private HttpRequest() {
	}

	/**
	 * Both fields default to the same 10000 ms constants that are applied to each connection
	 * opened here.
	 */
	public static class HttpFields {
		public int readTimeout = DEFAULT_HTTP_READ_TIME;
		public int connectTimeout = DEFAULT_HTTP_CONNECT_TIME;
	}

	public static class HttpResponse {
		private final int statusCode;
		private final String statusMessage;
		private final String content;

		public HttpResponse(int statusCode,
				String statusMessage, String content) {
			this.statusCode = statusCode;
			this.statusMessage = statusMessage;
			this.content = content;
		}

		public String getContent() {
			return this.content;
		}

		public String getMessage() {
			return this.statusMessage;
		}

		public int getStatusCode() {
			return this.statusCode;
		}

		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();

			sb.append("statucCode=");
			sb.append(this.statusCode);
			sb.append(",statusMessage=");
			sb.append(this.statusMessage);
			sb.append(",content=");
			sb.append(this.content);

			return sb.toString();
		}
	}

	public static class HttpHeader {
		public static final String CONTENT_TYPE = "Content-Type";
		public static final String CONTENT_LEN = "Content-Length";
		public static final String TRANSFER_ENCODING = "Transfer-Encoding";
		public static final String CONTENT_ENCODING = "Content-Encoding";

		/**
		 * A HashMap, so adding the same key again replaces its earlier value, and headers are sent
		 * in no fixed order.
		 */
		private HashMap<String, String> map = new HashMap<String, String>();

		public void addProperty(String key, String value) {
			this.map.put(key, value);
		}
		
		public Set<Map.Entry<String, String>>entrySet(){
			return this.map.entrySet();
		}

		@Override
		public String toString() {
			return this.map.toString();
		}
	}

	/**
	 * open URLConnection, only GET method
	 */
	public static HttpURLConnection doGetAsHttpURLConnection(String uri,
			HttpHeader httpHeader) throws MalformedURLException, IOException {

		// The connection is returned already connected and is not disconnected here; the caller
		// owns it and must read from it and disconnect it.
		return doNetworkHttpURLConnection(uri, null, httpHeader);
	}

	/**
	 * simple get method
	 * @param uri	|y		request uri
	 * @param httpHeader	|n		optional values
	 */
	public static HttpResponse doGet(String uri, HttpHeader httpHeader) {
		// Passes a null errorCode array, so only a 200 response has its body read.
		return HttpRequest.doGet(uri, httpHeader, null);
	}
	/**
	 * simple get method
	 * @param uri	request uri
	 * @param httpHeader	optional request headers
	 * @param errorCode	status codes whose error stream is read as content
	 */
	public static HttpResponse doGet(String uri, HttpHeader httpHeader, int... errorCode) {
		return doNetwork(uri, null, httpHeader, errorCode);
	}

	/**
	 * simple post method
	 */
	public static HttpResponse doPost(String uri, String body, HttpHeader httpHeader) {
		return HttpRequest.doPost(uri, body, httpHeader, null);
	}
	/**
	 * simple post method
	 */
	public static HttpResponse doPost(String uri, String body, HttpHeader httpHeader, int... errorCode) {
		return doNetwork(uri, body, httpHeader, errorCode);
	}

	/**
	 * open URLConnection, only POST method
	 */
	public static HttpURLConnection doPostAsHttpURLConnection(String uri, String body, HttpHeader httpHeader)
			throws MalformedURLException, IOException {
		// The body only selects POST and enables output; it is not written, so the caller writes
		// it to the connection's output stream before reading the response.
		return doNetworkHttpURLConnection(uri, body, httpHeader);
	}

	/**
	 * real http request
	 */
	private static HttpResponse doNetwork(String uri, String body, HttpHeader httpHeader, int... errorCode) {
		CLog.d(TAG, "[doNetwork]" + "url=" + uri + ",body=" + body + ",header=" + httpHeader);

		HttpResponse response = null;
		// Sentinel meaning that no status was received; it stays if connecting, writing or
		// getResponseCode throws, and the method then returns null.
		int code = -99999999;
		String message = null;
		String content = null;

		HttpURLConnection connection = null;
		try {
			connection = doNetworkHttpURLConnection(uri, body, httpHeader);
			if (body != null) {// output stream
				OutputStream os = null;
				try {
					os = new BufferedOutputStream(connection.getOutputStream());
					// Encoded as UTF-8 whatever charset the caller named in a Content-Type header.
					os.write(body.getBytes("UTF-8"));
					os.flush();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							// do-nothing
						}
					}
				}
			}

			code = connection.getResponseCode();
			message = connection.getResponseMessage();

			// use errorStream
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			try {
				// Only 200 reads the normal stream; any other code reads the error stream only
				// when it is listed in errorCode, e.g. errorCode {400} with a 400 reply returns
				// its body, while a 201 or 404 reply leaves content null.
				if (code == HttpURLConnection.HTTP_OK) {
					is = connection.getInputStream();
				} else if (errorCode != null) {
					for (int ec : errorCode) {
						if (code == ec) {
							// if specified error code, extract error stream
							is = connection.getErrorStream();
							break;
						}
					}
				}
				if (is != null) {
					byte[] buffer = new byte[BUFFER_SIZE];

					baos = new ByteArrayOutputStream();
					int read = 0;
					// Copies in 4096-byte chunks until end of stream, then decodes the whole body
					// as UTF-8.
					while ((read = is.read(buffer)) != -1) {
						baos.write(buffer, 0, read);
					}
					content = baos.toString("UTF-8");
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// do-nothing
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						// do-nothing
					}
				}
			}
			
		} catch (MalformedURLException e) {
			// Exceptions are only printed; a failure after the status was read, such as while
			// reading the body, still returns a response with that code and content null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (connection != null) {
				// Runs whether or not an exception occurred, so the connection is released on
				// every path.
				connection.disconnect();
			}
		}

		if (code != -99999999) {
			response = new HttpResponse(code, message, content);
			CLog.d(TAG, "[doNetwork]" + "response=" + response.toString());
		}

		return response;
	}

	private static HttpURLConnection doNetworkHttpURLConnection(String uri, String body, HttpHeader httpHeader)
			throws MalformedURLException, IOException {
		URL url = new URL(uri);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// Both timeouts are fixed at 10000 ms; a timeout surfaces as an IOException.
		conn.setReadTimeout(DEFAULT_HTTP_READ_TIME);
		conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIME);

		// The request method and setDoOutput must be set before connect below, because changing
		// them on a connected connection throws.
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
		} else {
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
		}
		conn.setDoInput(true);

		// Headers are applied before connecting for the same reason, since setRequestProperty
		// fails once the connection is open.
		if (httpHeader != null) {
			for (Map.Entry<String, String> entry : httpHeader.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		// Connects before returning, so connection failures throw from here to the caller.
		conn.connect();

		return conn;
	}
}
