package com.galtevel.ingamesp.floating;

public interface FloatingListener {
	/**
	 * An empty menu reply ends here rather than in onSucess.
	 */
	public void onFailure();

	/** The menu and its images are loaded. */
	public void onSucess();
}
