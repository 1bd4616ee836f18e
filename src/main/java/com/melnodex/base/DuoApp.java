/*
 * Keeps static references to the host Application and its IDuoContext and, through a lifecycle
 * callback registered in init, a list of activities created and not yet destroyed. Only activities
 * created after init are tracked; the list is guarded by its own lock and read out as a copy.
 */
package com.melnodex.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 库层持有的应用对象；init 之后记录存活的 Activity，供退出时关闭
 */
public class DuoApp {
    private static Application sApp;
    private static IDuoContext sDuoContext;
    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static void init(Application app, IDuoContext duoContext) {
        sApp = app;
        sDuoContext = duoContext;
        // Clears the list of a previous init under the same lock the callbacks and readers use.
        synchronized (sActivities) {
            sActivities.clear();
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (sActivities) {
                    sActivities.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (sActivities) {
                    sActivities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Application getApp() {
        return sApp;
    }

    public static IDuoContext getDuoContext() {
        return sDuoContext;
    }

    /**
     * Snapshot of the activities created and not yet destroyed since init.
     */
    public static List<Activity> getActivities() {
        synchronized (sActivities) {
            // Copying under the lock lets callers iterate or finish activities while the callbacks
            // keep changing the live list.
            return new ArrayList<Activity>(sActivities);
        }
    }
}
