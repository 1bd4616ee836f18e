// Stand-in for Cling support (org.fourthline.cling.support): AVTransport GetDeviceCapabilities result.
package org.fourthline.cling.support.model;

public class DeviceCapabilities {

    private final StorageMedium[] mPlayMedia;

    public DeviceCapabilities(StorageMedium[] playMedia) {
        mPlayMedia = playMedia;
    }

    public StorageMedium[] getPlayMedia() {
        return mPlayMedia;
    }
}
