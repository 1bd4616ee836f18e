/*
 * Runs the audio player as a started and bound Android service, with static connect and disconnect
 * calls that drive a small status machine. connect starts and binds the service; the first
 * onServiceConnected builds the shared player proxy, and every connect notifies app observers that
 * init finished. While the service lives it pauses playback for phone calls, listens for media
 * buttons, and holds a wake lock. disconnect and onDestroy release the player, stop the service
 * and exit the app.
 */
package com.melnodex.child.story4tv.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.base.messagemgr.MessageID;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.base.modulemgr.IAppObserver;
import com.melnodex.child.story4tv.base.utils.AppExitUtil;
import com.melnodex.child.story4tv.download.DownloadManager;
import com.melnodex.child.story4tv.media.mgr.DAudioPlayer;
import com.melnodex.child.story4tv.media.player.AudioPlayerImpl;
import com.melnodex.child.story4tv.receiver.MediaBtnReceiver;
import com.melnodex.child.story4tv.view.activity.MainActivity;

public class DuoService extends Service {
    private static final String TAG = "AudioPlayerService";

    private enum ConnectStatus {
        NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING
    }

    /**
     * Static so that connect, disconnect, getPlayProxy and the call listener share one proxy; it
     * stays null until the first onServiceConnected.
     */
    private static DAudioPlayer _playerAgent;
    private static DownloadManager _downloadAgent;
    private BroadcastReceiver _phoneStateReceiver = new CustomBroadcastRec();

    /**
     * One static connection object, because unbindService must be given the same ServiceConnection
     * that bindService was given.
     */
    private static final KwServiceConnection connection = new KwServiceConnection();

    private static ConnectStatus status = ConnectStatus.NO_CONNECT;

    /**
     * 避免多次执行此函数
     */
    public final static void connect() {
        // Only NO_CONNECT or DISCONNECTED may proceed, so a second call made while binding or
        // connected returns at once.
        if (status != ConnectStatus.NO_CONNECT
                && status != ConnectStatus.DISCONNECTED) {
            return;
        }
        try {
            Context appContext = App.getContext().getApplicationContext();
            final Intent iService = new Intent(appContext, DuoService.class);
            appContext.startService(iService);
            final boolean suc = appContext.bindService(iService, connection,
                    Context.BIND_AUTO_CREATE);
            // If bindService returns false the status stays unchanged, so a later connect call
            // tries again.
            if (suc) {
                if (status == ConnectStatus.NO_CONNECT) {
                    status = ConnectStatus.BINDING;
                } else {
                    status = ConnectStatus.REBINDING;
                }
            }
        } catch (Exception e) {
        }

    }

    public final static void disconnect() {
        if (status != ConnectStatus.CONNECTED) {
            return;
        }
        // The status is set before teardown, so a connect call made during teardown is refused,
        // and one made afterwards starts a fresh rebind.
        status = ConnectStatus.DISCONNECTED;
        if (_playerAgent != null) {
            _playerAgent.onDestoy();
        }
        Context appContext = App.getContext().getApplicationContext();
        App.getContext().getApplicationContext().unbindService(connection);
        Intent intent = new Intent(appContext, DuoService.class);
        App.getContext().getApplicationContext().stopService(intent);
        AppExitUtil.instance(App.getContext().getApplicationContext()).exit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the player through the static accessors, so the binder only lets the bind
        // succeed and trigger onServiceConnected.
        return new Binder();
    }

    public static boolean isConnected() {
        return status == ConnectStatus.CONNECTED;
    }

    public static DAudioPlayer getPlayProxy() {
        return _playerAgent;
    }

    @Override
    public final void onCreate() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        registerReceiver(_phoneStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Acquired here and released in onDestroy; the two calls must stay paired.
        App.getContext().acquireWakeLock();
        registerMediaBtn();
    }

    private void registerMediaBtn() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Highest priority, so this receiver is offered media button broadcasts before
        // lower-priority receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(MainActivity.mediaBtnReceiver, intentFilter);
        MediaBtnReceiver.toggleEnable(App.getContext(), true);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the platform's default restart mode for a started service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onDestroy() {
        AppLog.e(TAG, "Service onDestroy()");
        AudioPlayerImpl.getIns().onDestroy();
        // Passing true also removes the foreground notification, if one was shown.
        stopForeground(true);
        App.getContext().releaseWakeLock();
        AppExitUtil.instance(App.getContext().getApplicationContext()).exit();
    }

    private static class KwServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            status = ConnectStatus.DISCONNECTED;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a first bind builds the proxies; after REBINDING the earlier _playerAgent is
            // reused.
            if (status == ConnectStatus.BINDING) {
                AppLog.e("hah", "serviceConnected");
                _playerAgent = new DAudioPlayer(AudioPlayerImpl.getIns());
                _downloadAgent = DownloadManager.getIns();
            }
            MessageManager.getIns().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
                @Override
                public void call() {
                    ob.IAppObserver_InitFinished();
                }
            });
            // CONNECTED is set after the observer notification is queued, so isConnected turns
            // true only once that step has been taken.
            status = ConnectStatus.CONNECTED;
        }
    }

    private class CustomBroadcastRec extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        /**
         * Remembers that this listener paused playback, so that a call ending resumes only what
         * the call interrupted.
         */
        private boolean isCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AppLog.v(TAG, "onCallStateChanged: " + state);
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Trace: playing, then RINGING sets isCalling and pauses; OFFHOOK finds nothing
                // playing and does nothing; IDLE toggles playback back on. If nothing was playing
                // when the call came, IDLE leaves it alone.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isCalling && _playerAgent != null) {
                        _playerAgent.pauseOrResume();
                        isCalling = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (_playerAgent != null && _playerAgent.isPlaying()) {
                        isCalling = true;
                        _playerAgent.pauseOrResume();
                    }
                    break;
            }
        }
    }
}
