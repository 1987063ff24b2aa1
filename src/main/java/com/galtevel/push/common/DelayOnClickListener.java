/*
 * Debounces clicks: an accepted click runs delayOnClick, sets a flag that makes onClick ignore
 * later clicks, and schedules a timer task that clears the flag after 2000 ms.
 */
package com.galtevel.push.common;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayOnClickListener implements View.OnClickListener {
    /**
     * Volatile because the Timer thread clears it while the UI thread reads it.
     */
    private volatile boolean delayFlag = false;
    private Timer timer;
    private TimerTask task;
    
    public abstract void delayOnClick(View v);                              //Wrapping Func
    public void delayOnClick(View v, boolean flag){};

    @Override
    public void onClick(View v) {
        if (!delayFlag) {
            delayFlag = !delayFlag;
            delayOnClick(v); 

            if( timer == null)
            {
                timer = new Timer();
            }
        
            task = new TimerTask() {
                @Override
                public void run() {
                    // A cancelled Timer takes no new tasks, so it is nulled and the next accepted
                    // click builds a fresh one.
                    timer.cancel();
                    timer = null;
                    delayFlag = !delayFlag;
                }
            };
            timer.schedule(task, 2000);
        }
    }
}
