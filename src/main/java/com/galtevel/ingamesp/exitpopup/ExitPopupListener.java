package com.galtevel.ingamesp.exitpopup;

/**
 * Each shown popup reports one of these once, as it finishes.
 */
public interface ExitPopupListener {
	/** The user chose to exit the game. */
	public void exitApplication();

	/** The popup closed without exiting. */
	public void onPopupDismissed();
}
