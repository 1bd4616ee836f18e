// Stand-in for Cling (org.fourthline.cling, UPnP stack): the devices known to the service. Only local
// devices exist here: there is no network discovery, so no remote device is ever registered.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Registry {

    private final List<LocalDevice> mLocalDevices = new ArrayList<>();

    /** A device with the same UDN is replaced. */
    public synchronized void addDevice(LocalDevice device) {
        for (Iterator<LocalDevice> it = mLocalDevices.iterator(); it.hasNext(); ) {
            if (it.next().getUdn().equals(device.getUdn())) {
                it.remove();
            }
        }
        mLocalDevices.add(device);
    }

    public synchronized Collection<LocalDevice> getLocalDevices() {
        return new ArrayList<>(mLocalDevices);
    }

    public synchronized void removeAllLocalDevices() {
        mLocalDevices.clear();
    }

    /** Nothing to remove: this stand-in never learns of remote devices. */
    public synchronized void removeAllRemoteDevices() {
    }
}
