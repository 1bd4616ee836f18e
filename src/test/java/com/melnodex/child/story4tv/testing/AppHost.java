package com.melnodex.child.story4tv.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Looper;

import com.melnodex.child.story4tv.service.DuoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What a TV device does for the app and Robolectric leaves out: the content-server stand-in is running, bound
 * services get their binders, started services are created, and the media player reads the stream of each URL it
 * is given (through the app's caching proxy when the app hands it a proxy URL) and learns its duration from it.
 */
public final class AppHost {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<String> sources = new CopyOnWriteArrayList<>();

    private AppHost() {
    }

    public static void install() {
        try {
            ContentServerProcess.ensure();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        services.clear();
        // frames come as the clock moves on, as on a device: unpaused, every frame posted moves the clock a frame on,
        // so a running view animation (UIL's 1.5 s cover fade-in) ran the clock, and a playing video, seconds ahead
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        AndroidUpnpServiceImpl upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class);
        Intent upnpIntent = new Intent(app, AndroidUpnpServiceImpl.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upnpIntent, upnpIntent.getComponent(), upnp.onBind(upnpIntent));
        Intent duoIntent = new Intent(app, DuoService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(duoIntent, duoIntent.getComponent(), new Binder());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String src = source(ds);
            sources.add(src);
            return new ShadowMediaPlayer.MediaInfo(readStream(src), 0);
        });
    }

    /** The URLs and paths the media player was given since the app started, oldest first. */
    public static List<String> mediaSources() {
        return sources;
    }

    /** The URL or path a DataSource was made from (it has no getter, and its toString is Object's). */
    private static String source(DataSource ds) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the whole stream as a player would and returns its duration in ms from the MP4 header (0 if none). */
    static int readStream(String uri) {
        try (InputStream in = uri.startsWith("http") ? open(uri) : new FileInputStream(uri.startsWith("file:") ? new File(java.net.URI.create(uri)) : new File(uri))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[16384];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return mp4Duration(buf.toByteArray());
        } catch (Exception e) {
            throw new IllegalArgumentException("player can't read " + uri + ": " + e);
        }
    }

    private static InputStream open(String uri) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        return c.getInputStream();
    }

    private static int mp4Duration(byte[] d) {
        for (int i = 4; i + 28 < d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                int v = d[i + 4];
                int p = i + 8 + (v == 1 ? 16 : 8);
                long scale = u32(d, p);
                long dur = v == 1 ? (u32(d, p + 4) << 32) | u32(d, p + 8) : u32(d, p + 4);
                return scale == 0 ? 0 : (int) (dur * 1000 / scale);
            }
        }
        return 0;
    }

    private static long u32(byte[] d, int p) {
        return ((d[p] & 0xffL) << 24) | ((d[p + 1] & 0xffL) << 16) | ((d[p + 2] & 0xffL) << 8) | (d[p + 3] & 0xffL);
    }

    /** An intent as the system would deliver it inside the app, or null when it leaves the app. */
    public static Intent resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent;
        }
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri == null || ri.activityInfo == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
            return null;
        }
        return new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
    }

    public static boolean isSingle(Intent intent) {
        try {
            ActivityInfo ai = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            return ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Creates the services the app started, as the system would. */
    public static void followServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> c = services.get(i.getComponent().getClassName());
            try {
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create();
                    services.put(i.getComponent().getClassName(), c);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            c.startCommand(0, 1);
        }
    }

    /** Lets ms of time pass: the main looper's clock moves on with real time, so the app's threads and timers run. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            step(20);
        }
    }

    /** Idles until the condition holds (true) or timeoutMs passed (false). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 20) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step(20);
        }
        return condition.getAsBoolean();
    }

    private static void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        followServices();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
