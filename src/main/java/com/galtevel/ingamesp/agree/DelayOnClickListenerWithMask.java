/*
 * Wraps a click so that the first tap briefly tints an ImageView, calls delayOnClick 200 ms later,
 * and ignores further taps until a Timer clears the flag 2000 ms after the tap.
 */
package com.galtevel.ingamesp.agree;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayOnClickListenerWithMask implements View.OnClickListener {

	private volatile boolean delayFlag = false;

	private Timer timer;

	private TimerTask task;

	@Override
	public void onClick(final View v) {
		if (!delayFlag) {
			// Taps at 0 ms and 1500 ms produce one delayOnClick call, while a tap at 2100 ms is
			// handled again.
			delayFlag = !delayFlag;
			if (v instanceof ImageView)
				((ImageView) v).setColorFilter(0xFF33B5E5, PorterDuff.Mode.MULTIPLY);

			v.postDelayed(new Runnable() {
				public void run() {
					if (v instanceof ImageView)
						((ImageView) v).setColorFilter(null);
				}
			}, 100);

			v.postDelayed(new Runnable() {
				public void run() {
					delayOnClick(v);
				}
			}, 200);
			// A fresh Timer is built for each accepted tap, because the task cancels it and sets
			// the field to null.
			if (timer == null)
				timer = new Timer();
			// re-enable clicks after the delay
			task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, not the UI thread, and ends that thread.
					timer.cancel();
					timer = null;
					delayFlag = !delayFlag;
				}
			};
			timer.schedule(task, 2000);
		}
	}

	public abstract void delayOnClick(View v);

	public void delayOnClick(View v, boolean isActivated) {

	}

}
