package com.galtevel.push.common;

import android.view.animation.Animation;

/**
 * The action that a button's click animation carries out.
 */
public interface EndAnimationListener {
	/**
	 * The click's action runs here, only after the animation has ended.
	 */
	public void onAnimationEnd(Animation animation);
}
