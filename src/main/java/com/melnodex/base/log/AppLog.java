package com.melnodex.base.log;

import android.os.Looper;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：输出到 logcat（不低于 Logger 的级别）；setDebug 打开时同时追加到调试日志文件，
 * trace 打开时异常堆栈追加到跟踪文件
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static class Logger {
        private volatile int mLevel = Log.VERBOSE;

        /**
         * Lowest android.util.Log priority that is printed (2 = VERBOSE).
         */
        public void setLevel(int level) {
            mLevel = level;
        }
    }

    private static final Logger sLogger = new Logger();
    private static volatile boolean sDebug = false;
    private static volatile String sDebugPath;
    private static volatile boolean sTrace = false;
    private static volatile String sTracePath;

    public static Logger getLogger() {
        return sLogger;
    }

    public static void setDebug(boolean debug, String path) {
        sDebug = debug;
        sDebugPath = path;
    }

    public static void trace(boolean trace, String path) {
        sTrace = trace;
        sTracePath = path;
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable t) {
        print(Log.ERROR, tag, Log.getStackTraceString(t));
        traceStack(t);
    }

    public static void printStackTrace(Throwable t) {
        print(Log.WARN, TAG, Log.getStackTraceString(t));
        traceStack(t);
    }

    /**
     * Reports (without throwing) a call made on the main thread.
     */
    public static void mustNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            print(Log.ERROR, TAG, "must not run on the main thread\n"
                    + Log.getStackTraceString(new Throwable()));
        }
    }

    private static void print(int level, String tag, String msg) {
        if (level < sLogger.mLevel) {
            return;
        }
        String text = msg == null ? "null" : msg;
        Log.println(level, tag == null ? TAG : tag, text);
        if (sDebug) {
            append(sDebugPath, tag + ": " + text);
        }
    }

    private static void traceStack(Throwable t) {
        if (sTrace && t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            append(sTracePath, sw.toString());
        }
    }

    private static synchronized void append(String path, String line) {
        if (path == null) {
            return;
        }
        FileWriter w = null;
        try {
            w = new FileWriter(path, true);
            w.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            // log file not writable: logcat only
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
