package com.galtevel.ingamesp.banner.network;

/**
 * Result of an ApiClientUtils request; requestType is REQUEST_PROMOTION_INFO or
 * REQUEST_EXIT_POPUP_INFO.
 */
public interface PromotionListener {
	public void onSuccess(ApiResult result, int requestType);

	/**
	 * body is the reply text or the error text, as RequestResult.msg carries it.
	 */
	public void onFailure(int resultCode, String body, int requestType);
}
