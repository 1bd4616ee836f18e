/*
 * Fans out activity callbacks to three listener lists: lifecycle, window focus and configuration
 * change. The host calls the on* methods, and each one forwards to every listener in registration
 * order. Back and key events stop at the first listener that returns true and report whether any
 * listener consumed them. The class also tracks whether the activity is paused and delivers
 * destroy at most once. Intent, activity result, low memory and search callbacks are not forwarded
 * to any listener.
 */
package com.youku.oneplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.youku.kubus.Keep;
import com.youku.oneplayer.api.ActivityLifeCycleListener;
import com.youku.oneplayer.api.ConfigurationChangeListener;
import com.youku.oneplayer.api.WindowFocusChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class ActivityCallbackManager {
    private static final String TAG = "ActivityCallbackManager";
    /**
     * Receives lifecycle, back, key and multi-window callbacks. A listener added twice gets each
     * callback twice, because add does no duplicate check.
     */
    private List<ActivityLifeCycleListener> mActivityLifeCycleListeners = new ArrayList();
    private List<WindowFocusChangeListener> mWindowFocusChangeListeners = new ArrayList();
    private List<ConfigurationChangeListener> mConfigurationChangeListeners = new ArrayList();
    private boolean isOnPause;
    private boolean isDestroyed;

    public ActivityCallbackManager() {
    }

    public void onCreate() {
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        while(iterator.hasNext()) {
            ActivityLifeCycleListener listener = (ActivityLifeCycleListener)iterator.next();
            listener.onCreate();
        }

    }

    public void onPause() {
        // Set before notifying, so a listener that calls isOnPause during onPause already sees
        // true.
        this.isOnPause = true;
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        while(iterator.hasNext()) {
            ActivityLifeCycleListener listener = (ActivityLifeCycleListener)iterator.next();
            listener.onPause();
        }

    }

    public void onResume() {
        // Cleared before notifying, so listeners see false during their onResume.
        this.isOnPause = false;
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        while(iterator.hasNext()) {
            ActivityLifeCycleListener listener = (ActivityLifeCycleListener)iterator.next();
            listener.onResume();
        }

    }

    public void onStart() {
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        while(iterator.hasNext()) {
            ActivityLifeCycleListener listener = (ActivityLifeCycleListener)iterator.next();
            listener.onStart();
        }

    }

    public void onStop() {
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        while(iterator.hasNext()) {
            ActivityLifeCycleListener listener = (ActivityLifeCycleListener)iterator.next();
            listener.onStop();
        }

    }

    public void onDestroy() {
        // Repeated onDestroy calls reach listeners only once. The flag is never reset, so any
        // later call on this instance does nothing.
        if (!this.isDestroyed) {
            Iterator iterator = this.mActivityLifeCycleListeners.iterator();

            while(iterator.hasNext()) {
                ActivityLifeCycleListener listener = (ActivityLifeCycleListener)iterator.next();
                listener.onDestroy();
            }

            // Set only after every listener has run. If one throws, the flag stays false and a
            // later call notifies the whole list again from the start.
            this.isDestroyed = true;
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        Iterator iterator = this.mConfigurationChangeListeners.iterator();

        while(iterator.hasNext()) {
            ConfigurationChangeListener listener = (ConfigurationChangeListener)iterator.next();
            listener.onConfigurationChanged(newConfig);
        }

    }

    public void onNewIntent(Intent intent) {
        Log.d("ActivityCallbackManager", "onNewIntent:" + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ActivityCallbackManager", "onActivityResult:" + requestCode + " " + resultCode + " " + data);
    }

    public void onLowMemory() {
    }

    /**
     * Returns true as soon as a listener consumes the press, and later listeners are not asked.
     * With no listeners, or none consuming, it returns false.
     */
    public boolean onBackPressed() {
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        ActivityLifeCycleListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = (ActivityLifeCycleListener)iterator.next();
        } while(!listener.onBackPressed());

        return true;
    }

    /**
     * Follows the same first-consumer rule as onBackPressed, passing keyCode and event unchanged.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        ActivityLifeCycleListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = (ActivityLifeCycleListener)iterator.next();
        } while(!listener.onKeyDown(keyCode, event));

        return true;
    }

    public boolean onSearchRequested() {
        // Always reports the search request as unhandled.
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Iterator iterator = this.mWindowFocusChangeListeners.iterator();

        while(iterator.hasNext()) {
            WindowFocusChangeListener listener = (WindowFocusChangeListener)iterator.next();
            listener.onWindowFocusChanged(hasFocus);
        }

    }

    /**
     * Multi-window changes go to the lifecycle listeners, not to the window focus list.
     */
    public void onActivityMultiWindowModeChanged(boolean hasFocus) {
        Iterator iterator = this.mActivityLifeCycleListeners.iterator();

        while(iterator.hasNext()) {
            ActivityLifeCycleListener listener = (ActivityLifeCycleListener)iterator.next();
            listener.onActivityMultiWindowModeChanged(hasFocus);
        }

    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListener activityCallback) {
        this.mActivityLifeCycleListeners.add(activityCallback);
    }

    public void addWindowFocusChangeListener(WindowFocusChangeListener windowFocusChangeListener) {
        this.mWindowFocusChangeListeners.add(windowFocusChangeListener);
    }

    public void addConfigurationChangeListener(ConfigurationChangeListener configurationChangeListener) {
        this.mConfigurationChangeListeners.add(configurationChangeListener);
    }

    /**
     * True between onPause and the next onResume; false before the first onPause.
     */
    public boolean isOnPause() {
        return this.isOnPause;
    }
}
