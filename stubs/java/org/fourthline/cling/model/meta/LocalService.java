// Stand-in for Cling (org.fourthline.cling, UPnP stack): a service of a LocalDevice; its actions are the
// public methods of the implementation object.
package org.fourthline.cling.model.meta;

public class LocalService<T> {

    private final String mServiceType;
    private final T mImplementation;

    public LocalService(String serviceType, T implementation) {
        mServiceType = serviceType;
        mImplementation = implementation;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public T getImplementation() {
        return mImplementation;
    }
}
