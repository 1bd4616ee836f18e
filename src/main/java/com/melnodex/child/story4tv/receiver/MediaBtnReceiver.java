/*
 * Turns play/pause and headset-hook presses into player commands by timing each press from key
 * down to key up. A long press plays the previous item, a second quick press soon after the first
 * skips to the next, and other presses toggle pause. The stop key toggles pause directly. Press
 * state lives in static fields, so it carries over between receiver instances. toggleEnable
 * registers or unregisters the receiver with AudioManager through reflection.
 */
package com.melnodex.child.story4tv.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;

/**
 * Receive remote control (bluetooth headset or others) events
 */
public class MediaBtnReceiver extends BroadcastReceiver {

    private static final int QUICK_PRESS_DELAY = 250;
    private static final int LONG_PRESS_DELAY = 1000 ;
    private static final int CONTINUOUS_QUICK_PRESS_SPAN = 500;
    private static long mLastClickTime;
    private static int mQuickPressNum;
    private final String mTAG = "MediaButtonReceiver";
    private static boolean mDown = false;
    private static long mLastQuickPressTime;

    @SuppressWarnings("deprecation")
    public static void toggleEnable(final Context context, final boolean enable) {
        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final ComponentName receiver = new ComponentName(context, MediaBtnReceiver.class);
            if (enable)
                AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class).invoke(am,
                        receiver);
            else
                AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class).invoke(am,
                        receiver);
        } catch (final Throwable e) {
            // Any failure, including a missing method, is swallowed, so toggling can fail without
            // notice.
            e.getMessage();
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String intentaction = intent.getAction();
        AppLog.e(mTAG, "shoudao");
        // For an ordered broadcast, the abort comes before any check, so later receivers miss even
        // the intents this one ignores.
        abortBroadcast();
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (keyEvent == null) {
            return;
        }
        AppLog.e(mTAG, "Action ---->");
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentaction)) {

            // Despite its name, keyCode holds the action (down or up); the key itself comes from
            // getKeyCode.
            int keyCode = keyEvent.getAction();
            long eventtime = keyEvent.getEventTime();
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (keyCode == KeyEvent.ACTION_DOWN) {
                        // Only the first down counts, so repeated downs while the key is held do
                        // not move the start time.
                        if (!mDown) {
                            mLastClickTime = eventtime;
                            mDown = true;
                        }
                    } else if (keyCode == KeyEvent.ACTION_UP) {
                        // An up with no recorded down is ignored.
                        if (!mDown) {
                            return;
                        }
                        long up = keyEvent.getEventTime();
                        AppLog.e(mTAG, "up+"+up);
                        mDown = false;
                        playKeyAction(up, context);

                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    DuoPlayer.Audio().pauseOrResume();
                    break;
                default:
                    break;
            }
        }
    }

    private void playKeyAction(final long up, final Context context) {
        long elpased = up - mLastClickTime;
        AppLog.e(mTAG, "elpased" + elpased);
        // A press of 1000 ms or more is long and resets the quick-press count.
        if (elpased >= LONG_PRESS_DELAY) {
            // 长按事件

            mQuickPressNum = 0;
            AppLog.e(mTAG, "playpre");
            DuoPlayer.Audio().previous();
        } else if (elpased <= QUICK_PRESS_DELAY) {
            // 1 快速双击 2 一次单击
            long lastPressSpan = up - mLastQuickPressTime;
            // A quick press (250 ms or less) adds to a double press only if the previous quick
            // press ended within 500 ms. For example, ups at 2000 and 2400 reach a count of 2 and
            // skip to next, after the first has already toggled pause.
            if (lastPressSpan > CONTINUOUS_QUICK_PRESS_SPAN) {
                mQuickPressNum = 0;
            }
            mQuickPressNum++;
            mLastQuickPressTime = up;
            if (mQuickPressNum >= 2) {
                AppLog.e(mTAG, "playnext");
                DuoPlayer.Audio().next();
            } else {
                AppLog.e(mTAG, "playorstop");
                playOrPause();
            }
        } else {
            // Presses between 250 and 1000 ms toggle pause and restart the counting.
            mQuickPressNum = 0;
            mLastQuickPressTime = up;
            AppLog.e(mTAG, "playorstop");
            playOrPause();
        }
    }

    private void playOrPause() {
        DuoPlayer.Audio().pauseOrResume();
    }
}
