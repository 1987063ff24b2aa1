package com.galtevel.auth.agree;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * OnClickListener를 사용하여 2초 내의 연타 방지 그리고 이미지뷰에 Mask(그림자) 구현된 클래스
 * Usage : new DelayOnClickListenerWithMask() { public void
 * delayOnClick(View v) { // click이벤트 발생시 처리 } }
 * 
 */
public abstract class DelayOnClickListenerWithMask implements View.OnClickListener {
	private volatile boolean delayFlag = false;
	private TimerTask task;
	private Timer timer;

	public void delayOnClick(View v, boolean mIsOnSelfStrikes) {

	}

	public abstract void delayOnClick(View v);

	@Override
	public void onClick(final View v) {
		if (delayFlag == false) {
			// Set before any work, so further taps within the 2 seconds are dropped.
			delayFlag = !delayFlag;
			if(v instanceof ImageView){
				((ImageView)v).setColorFilter(0xff33B5E5, PorterDuff.Mode.MULTIPLY);
			}
			// The blue tint is cleared after 100 ms, before the action runs at 200 ms.
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(v instanceof ImageView){
						((ImageView)v).setColorFilter(null);
					}
				}
			}, 100);
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					delayOnClick(v);
				}
			}, 200);

			// The timer ends its thread once it has let taps through again.
			if (timer == null) {
				timer = new Timer();
			}

			task = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer thread, not the UI thread, and lets taps through
					// again 2 seconds after the first tap.
					timer.cancel();
					timer = null;
					delayFlag = !delayFlag;
				}
			};
			timer.schedule(task, 2000);
		}
	}
}
