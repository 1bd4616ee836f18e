/*
 * Holds process-wide static state for the app: version and channel data, debug and system-app
 * flags, device and Android ids, the ROM name and screen metrics. initLog must run first, because
 * it stores the Context that getString and SystemName read. init then sets up the image loader
 * once and resolves the ids, and initUIPart fills the screen metrics from an Activity. The device
 * id comes from TelephonyManager, or, when that returns null, from a small file in directory 1
 * that gets a random id on first use. Most steps catch their own exceptions, so a failed step
 * leaves its fields at their previous values.
 */
package com.melnodex.child.story4tv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.melnodex.base.io.DuoPath;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.melnodex.core.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Random;

public class AppContext {
    public final static boolean IS_OPEN_TX = false;
    public final static boolean IS_OPEN_TT = false;
    public static Context CONTEXT = null;
    /**
     * Screen metrics stay zero until initUIPart copies them from the default display.
     */
    public static int WIDTH;
    public static int HEIGHT;
    public static float DENSITY;
    public static int DENSITY_DPI;
    /**
     * VERSION holds the integer versionCode, while VERSION_CODE holds the versionName string;
     * initLog sets both.
     */
    public static int VERSION;
    public static String VERSION_NAME;
    public static String VERSION_CODE;

    // 正式环境或者测试环境
    public static boolean IS_DEBUG = false;
    /**
     * Set to true by initLog when the package carries the system or updated-system flag; nothing
     * here sets it back to false.
     */
    public static boolean BUILD_IN = false;

    public static String INSTALL_SOURCE;
    public static String UMENG_CHANNEL;

    public static String DEVICE_ID;

    public static String MAC_ADDR;

    /**
     * Stays empty unless initLog finds the UMENG_APPKEY metadata entry.
     */
    public static String UMENG_KEY = "";

    public static String UMENG_MESSAGE_SECRET = "";

    public static String ANDROID_ID;

    /**
     * Keeps unknown only until SystemName completes, which sets miui or an empty string.
     */
    public static String SYSTEM_NAME = "unknown";

    public static String CLIENT_NET_IP;

    public static String getString(int id) {
        // Returns an empty string rather than throwing when initLog has not yet stored a Context.
        return CONTEXT != null ? CONTEXT.getString(id) : "";
    }

    public static void initLog(Context context) {
        // Stored first, so getString and SystemName have a Context even if a later step here
        // throws.
        CONTEXT = context;
        try {
            AppLog.setDebug(false, DuoPath.join(DirMgr.getDirectory(10), "debug.log"));
            AppLog.trace(false, DuoPath.join(DirMgr.getDirectory(10), "trace.log"));
            AppLog.getLogger().setLevel(2);
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_CODE = pi.versionName;
            VERSION = pi.versionCode;
            VERSION_NAME = "ergetv_ar_" + VERSION_CODE;
            INSTALL_SOURCE = VERSION_NAME + INST_SRC_SUFFIX;
            AppLog.v(TAG, "install source:" + INSTALL_SOURCE);
            try {
                // Metadata is read in its own try, so a failed lookup skips only the channel and
                // keys and not the flag checks below.
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    Object ob = info.metaData.get("UMENG_CHANNEL");
                    // A missing channel stays null, while a missing key or secret falls back to an
                    // empty string.
                    UMENG_CHANNEL = ob == null ? null : ob.toString();
                    ob = info.metaData.get("UMENG_APPKEY");
                    UMENG_KEY = ob == null ? "" : ob.toString();
                    ob = info.metaData.get("UMENG_MESSAGE_SECRET");
                    UMENG_MESSAGE_SECRET = ob == null ? "" : ob.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            IS_DEBUG = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                BUILD_IN = true;
            }
        } catch (Exception e) {
        }

    }

    public static boolean init(Context c) {
        // Only a full run sets inited, so a failure in SystemName lets the next call retry.
        if (inited) {
            return true;
        }
        // Guarded by imgInited, so it runs at most once even across retries of init.
        initImageCache();

        String id = "";
        try {
            // getDeviceId can throw a SecurityException without the phone permission; the outer
            // catch then leaves id as an empty string and skips the file fallback.
            TelephonyManager tm = (TelephonyManager) c.getSystemService("phone");
            id = tm.getDeviceId();
            if (id == null) {
                try {
                    // Only a null from TelephonyManager falls back to the id file; if that read
                    // throws, id stays null.
                    id = readDeviceId();
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
        }
        try {
            DEVICE_ID = id;
            // SystemName dereferences CONTEXT, so calling init before initLog fails here and
            // returns false without setting inited.
            SystemName();
        } catch (Exception e) {
            AppLog.printStackTrace(e);
            return false;
        }

        try {
            ANDROID_ID = Settings.System.getString(c.getContentResolver(), Settings.System.ANDROID_ID);
            // A rejected id is blanked so the next check replaces it with DEVICE_ID.
            if (!CheckUtils.isIdValid(ANDROID_ID)) {
                ANDROID_ID = "";
            }
            if (StringUtil.isNullOrEmpty(ANDROID_ID)) {
                ANDROID_ID = DEVICE_ID;
            }
        } catch (Exception e) {
        }

        inited = true;
        return true;
    }

    public static void initUIPart(Activity c) {
        try {
            // Runs only while any metric is still zero, and then overwrites all four together.
            if (WIDTH == 0 || HEIGHT == 0 || DENSITY == 0 || DENSITY_DPI == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                c.getWindowManager().getDefaultDisplay().getMetrics(dm);
                WIDTH = dm.widthPixels;
                HEIGHT = dm.heightPixels;
                DENSITY = dm.density;
                DENSITY_DPI = dm.densityDpi;
            }

        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Digits are built from two ranges. First base is 10000..40000, appending base..2*base-1, for
     * example 20000 gives 20000..39999. Then base is 500000..900000, appending 500000..1799999. The
     * seed is the current time in milliseconds, so two calls in the same millisecond give the same
     * id.
     */
    private static String randDeviceId() {
        Random r = new Random(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        int base = r.nextInt(5);
        // nextInt(5) gives 0..4. Mapping 0 to 1 keeps the bound passed to nextInt positive and
        // makes a multiplier of 1 twice as likely as 2, 3 or 4.
        if (base == 0)
            base = 1;
        base *= 10000;
        sb.append(r.nextInt(base) + base);

        // For example 700000 appends a value in 700000..1399999, 6 or 7 digits; with the 5-digit
        // first part the id has 11 or 12 characters.
        base = (r.nextInt(5) + 5) * 100000;
        sb.append(r.nextInt(base) + base);

        return sb.toString();
    }

    private static void SystemName() {
        PackageInfo packageInfo = null;
        PackageManager pm = CONTEXT.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package that was removed but kept its data.
            packageInfo = pm.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            SYSTEM_NAME = "";
        }
        if (packageInfo != null) {
            SYSTEM_NAME = "miui";
        }
    }

    private static final String DEVICE_ID_FILENAME = ".id";

    private static String readDeviceId() {
        File file = new File(DirMgr.getDirectory(1) + File.separator + DEVICE_ID_FILENAME);
        String devId = null;
        if (file.exists()) {
            byte[] buf = new byte[1024];
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                int len;
                while ((len = fis.read(buf)) > 0) {
                    sb.append(new String(buf, 0, len));
                }
                // An existing but empty file yields an empty string, not null, so it is returned
                // as is and no new id is generated.
                devId = sb.toString();
            } catch (Exception e) {
                // A read error returns this fixed id instead of generating a new one.
                devId = "111111111111111";
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            try {
                // A missing file is created empty, and the random id below is then written into
                // it.
                file.createNewFile();
            } catch (IOException e) {

            }
        }

        if (devId == null) {
            devId = randDeviceId();
            // The write's boolean result is not used here; the new id is returned either way.
            writeDeviceId(file, devId);
        }

        return devId;
    }

    private static boolean writeDeviceId(File file, String devId) {
        // True only when the write finishes without an IOException; an error on close is ignored
        // and does not change the result.
        boolean ret = false;
        OutputStreamWriter osw = null;
        try {
            // Without append mode any existing content is truncated, so the file holds only this
            // id.
            osw = new OutputStreamWriter(new FileOutputStream(file));
            osw.write(devId);
            ret = true;
        } catch (IOException e) {
            AppLog.printStackTrace(e);
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    private static final String INST_SRC_SUFFIX = "_kw.apk";
    private static final String TAG = "AppContext";
    private static boolean inited = false;

    public static void initImageCache() {
        if (imgInited) {
            return;
        }
        // The flag is set before the call, so if ImageLoaderUtils.init throws, later calls do not
        // try again.
        imgInited = true;
        ImageLoaderUtils.init(App.getContext());
    }

    private static boolean imgInited = false;
}
