/*
 * Holds the Application in a static field and, on init, sets up the shared image loader, writes
 * default SharedPreferences into another class by reflection, registers the app with UTAnalytics
 * and runs BaseInitializer. The application must be set, through the constructor or
 * init(Application), before init() runs, since every step uses it.
 */
package com.youku.cloud.player;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ut.mini.UTAnalytics;
import com.youku.cloud.base.BaseInitializer;

import java.lang.reflect.Field;

public class PlayerApplication {
	private static Application application;

	/**
	 * Only stores the application in the static field; init() must still be called.
	 */
	public PlayerApplication(Application mApplication){
		application = mApplication;
	}
	
	public static void init(Application mApplication) {
		application = mApplication;
		init();
	}

	public static void init() {
		ImageLoader.getInstance().init(createImageLoaderConfig(application));
		initYoukuPreferences();
		UTAnalytics.getInstance().setAppApplicationInstance(application,new AnalyticsCallback());
		BaseInitializer.initialize();
	}

	public static Application getApplication() {
		return application;
	}

	private static void initYoukuPreferences() {
		try {
			// Writes the default SharedPreferences and an Editor from it into static fields "s"
			// and "e" of a class found by name; if the class or a field is absent, the stack trace
			// is printed and init carries on.
			Class<?> cls = Class.forName("com.youku.phone.YoukuTmp");
			// Preferences
			Field field = cls.getDeclaredField("s");
			field.setAccessible(true);
			SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(application);
			field.set(null, prf);
			// Editor
			Field field1 = cls.getDeclaredField("e");
			field1.setAccessible(true);
			Editor edit = prf.edit();
			field1.set(null, edit);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private static ImageLoaderConfiguration createImageLoaderConfig(Context context) {
		Builder builder = new Builder(context);
		// Priority 3 (5 minus 2), a disk cache of 50 × 1024 × 1024 = 52,428,800 bytes, MD5-hashed
		// file names, and the newest queued task runs first.
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		builder.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.writeDebugLogs();
		return builder.build();
	}
}
