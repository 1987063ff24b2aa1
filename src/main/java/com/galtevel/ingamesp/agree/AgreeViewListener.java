package com.galtevel.ingamesp.agree;

/**
 * Told once when the agreement screen closes, or at once when the agreement was already given.
 */
public interface AgreeViewListener {
	/**
	 * Takes no result: a refused agreement keeps the screen open and never calls this.
	 */
	public void onClosedAgreement();
}
