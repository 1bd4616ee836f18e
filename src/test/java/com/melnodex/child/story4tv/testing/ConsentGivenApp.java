package com.melnodex.child.story4tv.testing;

import android.preference.PreferenceManager;

import com.melnodex.child.story4tv.App;

/**
 * The app on a later start: the user agreed to the privacy terms on an earlier one (pref key_pricavy is set), so
 * App.onCreate initialises at once. Use as @Config(application = ConsentGivenApp.class); the host (stand-in,
 * services) is installed before the app starts, as on a device.
 */
public class ConsentGivenApp extends App {
    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("key_pricavy", true).commit();
        AppHost.install();
        super.onCreate();
    }
}
