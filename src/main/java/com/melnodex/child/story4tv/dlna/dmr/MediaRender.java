package com.melnodex.child.story4tv.dlna.dmr;

import android.os.Build;

import com.melnodex.child.story4tv.App;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * DLNA media renderer of this TV: one device with an AVTransport and a RenderingControl service,
 * registered in the bound UPnP service's registry. The UDN is derived from the device model, so it
 * stays the same across starts and a new registration replaces the old one.
 */
public class MediaRender {

    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    public MediaRender(App app) {
        String udn = "uuid:" + UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + app.getPackageName())
                .getBytes(Charset.forName("UTF-8")));
        String name = app.getApplicationInfo().loadLabel(app.getPackageManager()) + " (" + Build.MODEL + ")";
        LocalDevice device = new LocalDevice(udn, DEVICE_TYPE, name,
                new LocalService<>(AbstractAVTransportService.SERVICE_TYPE, new AVTransportService(app)),
                new LocalService<>(AbstractAudioRenderingControl.SERVICE_TYPE, new AudioRenderingControl(app)));
        app.getUpnpService().getRegistry().addDevice(device);
    }
}
