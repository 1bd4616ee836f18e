// Stand-in for Cling (org.fourthline.cling, UPnP stack): what the bound UPnP service offers the app.
package org.fourthline.cling.android;

import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {
    Registry getRegistry();
}
