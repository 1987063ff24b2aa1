package com.galtevel.ingamesp.banner;

/**
 * Outcome of a full banner run: an in-game link was clicked, the user closed the banner, or there
 * was nothing to show. The close methods get the banner type.
 */
public interface FullBannerListener {
	/**
	 * Gets the item's in-game target, such as stage_5, rather than a web address.
	 */
	public void onMoveInGame(String movePageUrl);

	public void closeFullBannerUser(String movePageUrl);

	public void closeFullBannerNothing(String movePageUrl);
}
