/*
 * Application entry point that sets the app up only in its main process, found by comparing the
 * current process name with the package name. In that process onCreate stores the instance, starts
 * the base library, logging and analytics pre-init. The rest runs through initAfterAgree only once
 * the privacy flag is stored: it starts the subsystems and binds the UPnP service, whose
 * connection creates the MediaRender. The class also holds static main-thread handles shared with
 * DuoApp, an exit flag, a wake lock and a crash-report writer.
 */
package com.melnodex.child.story4tv;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.melnodex.base.DuoApp;
import com.melnodex.base.IDuoContext;
import com.melnodex.base.io.DuoPath;
import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.base.messagemgr.EventBusUtils;
import com.melnodex.child.story4tv.base.utils.ClearCacheUtils;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.child.story4tv.data.DuoConfig;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.dlna.dmr.MediaRender;
import com.melnodex.child.story4tv.network.cache.FileCache;
import com.melnodex.child.story4tv.thirdparty.umeng.UmengUtils;
import com.melnodex.child.story4tv.view.utils.YinheAuthUtils;
import com.melnodex.core.data.DuoDate;
import com.melnodex.core.thread.DuoProcess;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.core.utils.StringUtil;
import com.ixvevio.pay.TVPayment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * 描述： app class
 */

public class App extends MultiDexApplication {

    private static final String TAG = "App";

    private static App _instance;

    /**
     * Both values are set by static initialization on the thread that first loads App. The
     * framework creates the Application on the main thread, so they refer to it, and initDuolib
     * hands them to DuoApp.
     */
    private static Handler mainThreadHandler = new Handler();

    private static long mainThreadID = Thread.currentThread().getId();

    private static boolean _isExiting = false;

    public static boolean IS_SHOW_PAY = false;
    public static boolean IS_STYLE_NEW = true;

    public static App getContext() {
        return _instance;
    }

    public static App getInstance() {
        return _instance;
    }

    public static long getMainThreadID() {
        return mainThreadID;
    }

    /**
     * Not named getMainThreadHandler: Context has a hidden instance method of that name, which a
     * static one may not hide.
     */
    public static Handler getMainHandler() {
        return mainThreadHandler;
    }

    public static void Exit() {
        _isExiting = true;
    }

    public static boolean isExiting() {
        return _isExiting;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String name = DuoProcess.getCurProcessName(this);
        // Any other process of the app has a different name, so it skips this setup and getContext
        // and getInstance return null there.
        boolean isMainProcess = !StringUtil.isNullOrEmpty(name) && name.equals(this.getPackageName());
        if (isMainProcess) {
            _instance = this;
            initDuolib();
            AppContext.initLog(this);
            UmengUtils.preInit(this);
        }
        // Runs in every process, before the privacy check and whatever its result.
        YinheAuthUtils.verify();
        // Until the stored key_pricavy flag is true, init and the UPnP binding are skipped.
        // initAfterAgree is public, so it can also be called from outside onCreate.
        if (AppSPUtils.loadPrefBoolean("key_pricavy", false)) {
            initAfterAgree(isMainProcess);
        }
    }


    public void initAfterAgree(boolean isMainProcess) {
        if (isMainProcess) {
            init();
            // BIND_AUTO_CREATE starts the UPnP service if needed. upnpService stays null until
            // onServiceConnected runs later on the main thread.
            bindService(new Intent(this, AndroidUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void init() {
        AppContext.init(this);
        EventBusUtils.init();
        UmengUtils.init(this);
        FileCache.getIns().init();
        asycInit();
        NetworkStateUtil.init();
        UserMgr.getIns().init(this);
        DuoConfig.getIns().init();
        DaoDbMgr.Ins().init(this);
        initShafa();
    }

    private void initShafa() {
        try {
            // Any exception from payment setup is swallowed, so onCreate is not aborted.
            TVPayment.init(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        } catch (Exception e) {
        }
    }

    private void initDuolib() {
        // Gives the base library the same main-thread id and handler that App holds; ToastUtils
        // reaches that handler through DuoApp to post from background threads.
        DuoApp.init(this, new IDuoContext() {
            @Override
            public long getMainThreadID() {
                return App.getMainThreadID();
            }

            @Override
            public Handler getMainThreadHandler() {
                return App.getMainHandler();
            }
        });


    }

    /**
     * Crash handler that prints the stack, writes it with device details to a timestamped file,
     * waits one second and then kills its own process.
     */
    private class MelnodexExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            try {
                e.printStackTrace(printWriter);
                logCrash(info.toString());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } finally {
                printWriter.close();
            }
        }

        private void logCrash(String stack) {
            // HH is the 24-hour clock, e.g. 14:05:09 stays 14-05-09, so reports 12 hours apart
            // in one day get distinct file names.
            String timeStr = new DuoDate().toFormatString("yyyy-MM-dd-HH-mm-ss");
            String names = "";
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (!TextUtils.isEmpty(names)) {
                    names += ",";
                }
                names += p.processName;
            }
            String info = "CRASH time:" + timeStr + "\n" +
                    "U:" + AppContext.DEVICE_ID + "\n" +
                    "V:" + AppContext.VERSION_CODE + "\n" +
                    "SRC:" + AppContext.INSTALL_SOURCE + "\n" +
                    "DEV:" + Build.MODEL + "\n" +
                    "SYSVER:" + Build.VERSION.RELEASE + "\n" +
                    "EXCEPTION:" + "\n" + stack;
            // The directory comes from DirMgr type 8 and is created on first use. Because the file
            // name is the timestamp, two crashes in the same second write to the same file, and
            // the later one replaces the earlier.
            File directory = new File(DirMgr.getDirectory(8));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, timeStr + ".txt");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(info.toString().getBytes());
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }


    private void asycInit() {

        // Runs on a NORMAL pool thread so the file work stays off the main thread. A failure in
        // autoClear is swallowed, but one in createNoMedia ends the job before autoClear runs.
        DuoThreadPool.runThread(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                createNoMedia();
                try {
                    ClearCacheUtils.autoClear();
                } catch (Exception e) {
                }
            }
        });
    }

    private void createNoMedia() {
        // 在目录类型 1 下放置 .nomedia，避免媒体库扫描
        String noMediaFile = DuoPath.join(DirMgr.getDirectory(1), ".nomedia");
        // Created only when absent, so repeated launches leave the existing file in place.
        if (!FileUtils.isExist(noMediaFile)) {
            FileUtils.createEmptyFile(noMediaFile, 0);
        }
    }

    private PowerManager.WakeLock _wakeLock = null;

    public void acquireWakeLock() {
        // The lock is made once and then reused. If creating or acquiring it throws, _wakeLock is
        // reset to null so the next call tries again.
        if (_wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                _wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                _wakeLock.acquire();
            } catch (Exception e) {
                _wakeLock = null;
            }
        } else {
            // Wake locks are reference counted by default, so each acquire needs its own release:
            // two acquireWakeLock calls followed by one releaseWakeLock leave the lock held.
            _wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // isHeld guards against releasing a lock that is not held, which throws. Each call drops
        // only one count.
        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            System.gc();
        } catch (Throwable t) {
        }
    }


    AndroidUpnpService upnpService;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Stores the binder as the UPnP service and builds a new MediaRender on App each time the
        // connection is made.
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            new MediaRender(App.this);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Cleared on an unexpected disconnect, so getUpnpService returns null until the
            // service reconnects.
            upnpService = null;
        }
    };

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    /**
     * Empties the UPnP registry of local and remote devices while the service is still bound, then
     * unbinds. If the service never connected, only the unbind runs.
     */
    public void closeMDR() {
        if (upnpService != null) {
            upnpService.getRegistry().removeAllLocalDevices();
            upnpService.getRegistry().removeAllRemoteDevices();
        }
        unbindService(serviceConnection);
    }

}
