package com.galtevel.pay;

/**
 * Result of a payment: the PayInfo of a paid order, or an error code with the store's detail code
 * and message.
 */
public interface IPayCallback {
	public void onSuccess(PayInfo payInfo);

	/**
	 * errorDetailCode is text, so a store code with letters passes as it is.
	 */
	public void onFailed(int errorCode, String errorDetailCode, String errorMessage);
}
