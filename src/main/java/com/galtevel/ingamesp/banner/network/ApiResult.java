/*
 * One parsed server reply: a success flag, its result code and type, and the promotion items it
 * listed, which start as an empty list.
 */
package com.galtevel.ingamesp.banner.network;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed promotion or exit-popup reply.
 */
public class ApiResult {
	public boolean success;
	public int code;
	public String type;
	public List<PromotionItem> listOfPromotionItem = new ArrayList<PromotionItem>();

	@Override
	public String toString() {
		return "success=" + success + ",code=" + code + ",type=" + type + ",items=" + listOfPromotionItem.size();
	}
}
