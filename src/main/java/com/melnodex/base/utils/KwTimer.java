/*
 * Repeating timer that calls a Listener on the main looper. start posts a Runnable that reposts
 * itself, first after the delay and then after every interval, and stop removes it. A non-null
 * mRunnable marks the timer as running, so start does nothing while it runs and restart stops it
 * first so the new timing applies.
 */
package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主要用于UI更新的计时器，可以在UI中处理任务内容
 */

public class KwTimer {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable;
    private Listener listener;

    public KwTimer(Listener l) {
        this.listener = l;
    }

    public synchronized void restart(long interval) {
        restart(0, interval);
    }

    public synchronized void restart(long delay, final long interval) {
        stop();
        start(delay, interval);
    }

    public synchronized void start(long repate) {
        start(0, repate);
    }

    public synchronized void start(long delay, final long interval) {
        if (mRunnable != null) {
            return;
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The next tick is queued before onTimer runs, so a stop() called inside onTimer
                // removes that tick and the listener can end the timer.
                mHandler.postDelayed(this, interval);
                listener.onTimer();
            }
        };

        mHandler.postDelayed(mRunnable, delay);
    }

    public synchronized void stop() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    public interface Listener {
        void onTimer();
    }
}
