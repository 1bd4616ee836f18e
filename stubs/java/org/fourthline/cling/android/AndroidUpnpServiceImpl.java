// Stand-in for Cling (org.fourthline.cling, UPnP stack): an Android Service holding the device registry;
// onBind returns a Binder that is the AndroidUpnpService. No network announcement or discovery runs;
// local devices are reached through the registry in-process.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    private final Registry mRegistry = new Registry();
    private final IBinder mBinder = new LocalBinder();

    private class LocalBinder extends Binder implements AndroidUpnpService {
        @Override
        public Registry getRegistry() {
            return mRegistry;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mRegistry.removeAllLocalDevices();
        super.onDestroy();
    }
}
