/*
 * Holds one promotion entry built from a banner server reply, with public fields that callers read
 * and write directly.
 */
package com.galtevel.ingamesp.banner.network;

public class PromotionItem {
	public int PID;
	public int RT;
	public String ED;
	public String IN;
	public String IU;
	public String PL;
	public int LT;
	public int S;
	public int IW;
	public int IH;
	/**
	 * Neither constructor sets BC, so it starts at 0.
	 */
	public int BC;
	
	/**
	 * These defaults match the parser's fallbacks for missing keys.
	 */
	PromotionItem(){
		this.PID = -1;
		this.RT = -1;
		this.ED = "";
		this.IN = "";
		this.IU = "";
		this.PL = "";
		this.LT = -1;
		this.S = -1;
		this.IW = 0;
		this.IH = 0;
	}
	
	PromotionItem(int PID, int RT, String ED, String IN, String IU, String PL, int LT, int S, int IW, int IH) {
		this.PID = PID;
		this.RT = RT;
		this.ED = ED;
		this.IN = IN;
		this.IU = IU;
		this.PL = PL;
		this.LT = LT;
		this.S = S;
		this.IW = IW;
		this.IH = IH;
	}
}
