// Stand-in for Cling (org.fourthline.cling, UPnP stack): a device served by this app, with its services.
package org.fourthline.cling.model.meta;

public class LocalDevice {

    private final String mUdn, mType, mFriendlyName;
    private final LocalService<?>[] mServices;

    /** udn like "uuid:...", type like "urn:schemas-upnp-org:device:MediaRenderer:1". */
    public LocalDevice(String udn, String type, String friendlyName, LocalService<?>... services) {
        mUdn = udn;
        mType = type;
        mFriendlyName = friendlyName;
        mServices = services;
    }

    public String getUdn() {
        return mUdn;
    }

    public String getType() {
        return mType;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public LocalService<?>[] getServices() {
        return mServices.clone();
    }

    /** The service of that type ("urn:schemas-upnp-org:service:AVTransport:1"), or null. */
    public LocalService<?> findService(String serviceType) {
        for (LocalService<?> s : mServices) {
            if (s.getServiceType().equals(serviceType)) {
                return s;
            }
        }
        return null;
    }
}
