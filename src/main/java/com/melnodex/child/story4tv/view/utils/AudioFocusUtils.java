/*
 * Requests and releases transient media audio focus, and turns a loss of focus into a doPause call
 * on the caller's listener. The system service and the focus-change callback are created lazily on
 * the first request. On Android O and later the AudioFocusRequest is created the same way. All of
 * them are reused until abandonAudioFocus clears them, so a request must come first for an abandon
 * to reach the system.
 */
package com.melnodex.child.story4tv.view.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;

public class AudioFocusUtils {

    private final String TAG = AudioFocusUtils.class.getSimpleName();

    private AudioManager mAudioManager;

    private AudioFocusRequest mAudioFocusRequest;
    /**
     * Built once per request/abandon cycle and captures the listener from the first
     * requestAudioFocus call; later calls reuse it even when they pass a different listener.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    public interface OnAudioFocusChangeListener {
        void doPause();
    }

    public void requestAudioFocus(final OnAudioFocusChangeListener listener) {
        AppLog.i(TAG, "Request audio focus");
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int state) {
                    AppLog.i(TAG, "焦点状态改变state change : " + state);
                    switch (state) {
                        // Only permanent and transient loss pause playback; a duckable loss and
                        // focus gains fall to default and are ignored.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if(listener != null) {
                                listener.doPause();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mAudioFocusRequest == null) {
                // Delayed gain is accepted, so the system may answer AUDIOFOCUS_REQUEST_DELAYED;
                // that result is logged in the not-granted branch below, and focus later arrives
                // through the same callback.
                mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new android.media.AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build())
                        .setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(mAudioFocusChangeListener).build();
            }
            result = mAudioManager.requestAudioFocus(mAudioFocusRequest);
        } else {
            result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AppLog.i(TAG, "请求焦点失败. " + result);
        }else {
            AppLog.i(TAG, "请求焦点结果. " + result);
        }
    }

    public void abandonAudioFocus() {
        AppLog.i(TAG, "Abandon audio focus");
        // Nothing was requested yet, or focus was already abandoned, so there is nothing to
        // release.
        if (mAudioManager == null || mAudioFocusChangeListener == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
        } else {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }

        // Clearing these makes the next request rebuild the service, callback and request, which
        // picks up a new listener.
        mAudioFocusRequest = null;
        mAudioFocusChangeListener = null;
        mAudioManager = null;
    }
}
