package com.melnodex.child.story4tv.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The app's Robolectric runner: org.apache.http comes from httpclient (the app's DefaultHttpClient over https),
 * not from the few stray classes android-all carries. The marker class changes the sandbox cache key, which
 * ignores doNotAcquirePackage.
 */
public class AppRobolectricRunner extends RobolectricTestRunner {
    public AppRobolectricRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(AppRobolectricRunner.class.getName() + "$NoApacheFromAndroidAll");
        // a key of its own: each test method starts the app as a new process (a sandbox of its own), so the app's
        // static state (singletons, FileCache paths and replies, the user) does not come over from an earlier test
        b.doNotAcquireClass(AppRobolectricRunner.class.getName() + "$Process$" + getTestClass().getName() + "." + method.getName());
        return b.build();
    }
}
