/*
 * Shows toasts from any thread. On a thread named main the toast is made directly with the
 * application context; on any other thread it is posted to the main-thread handler from DuoApp.
 * Exceptions are printed rather than thrown.
 */
package com.melnodex.base.utils;

import android.widget.Toast;

import com.melnodex.base.DuoApp;

public class ToastUtils {


    public static void showToast(final String msg) {
        Toast(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(final String msg) {
        Toast(msg, Toast.LENGTH_LONG);
    }

    private static void Toast(final String msg, final int duration) {
        try {
            if ("main".equals(Thread.currentThread().getName())) {
                Toast.makeText(DuoApp.getApp(), msg, duration).show();
            } else {
                DuoApp.getDuoContext().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DuoApp.getApp(), msg, duration).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
