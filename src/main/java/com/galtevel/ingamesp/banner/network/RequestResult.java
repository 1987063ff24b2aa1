package com.galtevel.ingamesp.banner.network;

/**
 * Carries a request's outcome from the background to onPostExecute: the result code and the body
 * or the error text.
 */
class RequestResult {
	int result;
	/**
	 * Either the reply body or the error text, depending on result.
	 */
	String msg;
}
