package com.galtevel.auth.common;

import android.content.DialogInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * OnClickListener를 사용하여 2초 내의 연타를 방지하는 클래스 Usage : new
 * DelayOnClickListenerForDialog() {
 * 
 * @Override public void delayOnClick(DialogInterface dialog, int which) { //
 *           click이벤트 발생시 처리 } }
 * 
 */
public abstract class DelayOnClickListenerForDialog implements
		DialogInterface.OnClickListener {
	private volatile boolean delayFlag = false;
	private TimerTask task;
	private Timer timer;

	public abstract void delayOnClick(DialogInterface dialog, int which);

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (delayFlag == false) {
			// Set before the callback, so a tap that arrives during delayOnClick is dropped.
			delayFlag = !delayFlag;
			delayOnClick(dialog, which);

			if (timer == null) {
				timer = new Timer();
			}

			task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread two seconds after the accepted click, and lets
					// clicks through again.
					timer.cancel();
					timer = null;
					delayFlag = !delayFlag;
				}
			};
			timer.schedule(task, 2000);
		}
	}
}
