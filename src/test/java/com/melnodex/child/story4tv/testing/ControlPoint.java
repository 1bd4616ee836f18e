/*
 * Lets tests act as a DLNA control point on the app's own renderer. It looks up the UPnP service
 * the app has bound, takes the first local device in its registry, and takes the AVTransport and
 * RenderingControl implementation objects. Their Java methods are then called directly in this
 * JVM. send turns one command token into one action, state reads transport, media, position and
 * volume back as one line, and drive runs both around a KeyDriver idle and report. Every action
 * uses instance ID 0.
 */
package com.melnodex.child.story4tv.testing;

import com.melnodex.child.story4tv.App;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;

/**
 * A phone's DLNA control point: finds the renderer the app registered in its UPnP registry and calls the AVTransport
 * and RenderingControl actions on it. Commands (the start command's DLNA:<cmd> tokens): uri=<url>[,title=..][,duration=H:MM:SS],
 * play, pause, seek=H:MM:SS, stop, volume=0..100, state.
 */
public final class ControlPoint {
    /**
     * The single instance ID passed to every AVTransport and RenderingControl action below.
     */
    public static final UnsignedIntegerFourBytes ID = new UnsignedIntegerFourBytes(0);

    private ControlPoint() {
    }

    public static AbstractAVTransportService av() {
        return (AbstractAVTransportService) service(AbstractAVTransportService.SERVICE_TYPE);
    }

    public static AbstractAudioRenderingControl rc() {
        return (AbstractAudioRenderingControl) service(AbstractAudioRenderingControl.SERVICE_TYPE);
    }

    private static Object service(String type) {
        // A null App instance and an app with no bound UPnP service lead to the same exception.
        AndroidUpnpService upnp = App.getInstance() == null ? null : App.getInstance().getUpnpService();
        if (upnp == null) {
            throw new IllegalStateException("no UPnP service bound by the app");
        }
        Collection<LocalDevice> devices = upnp.getRegistry().getLocalDevices();
        if (devices.isEmpty()) {
            throw new IllegalStateException("no renderer registered");
        }
        // Only the first device the registry's collection yields is asked for the service type.
        LocalService<?> s = devices.iterator().next().findService(type);
        if (s == null) {
            throw new IllegalStateException("renderer has no " + type);
        }
        // The implementation object is the service class itself, so av() and rc() can cast it and
        // call its actions in-process.
        return s.getImplementation();
    }

    /** DIDL-Lite of a video item, as a phone sends it with SetAVTransportURI. */
    public static String videoItem(String url, String title, String duration) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + xml(title == null ? url.substring(url.lastIndexOf('/') + 1) : title) + "</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/mp4:*\""
                + (duration == null ? "" : " duration=\"" + xml(duration) + "\"") + ">" + xml(url) + "</res></item></DIDL-Lite>";
    }

    private static String xml(String s) {
        // The '&' has to be replaced first, or the '&' of each "&lt;" added later would be escaped
        // again into "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sends one command to the renderer. */
    public static void send(String cmd) throws Exception {
        // Only the first '=' splits, so "seek=0:01:30" gives name "seek" and arg "0:01:30". The
        // argument may hold further '=' signs.
        int eq = cmd.indexOf('=');
        String name = (eq < 0 ? cmd : cmd.substring(0, eq)).toLowerCase(Locale.US);
        String arg = eq < 0 ? "" : cmd.substring(eq + 1);
        switch (name) {
            case "uri": {
                String[] parts = arg.split(",(?=\\w+=)");
                Map<String, String> opt = new HashMap<>();
                for (int i = 1; i < parts.length; i++) {
                    // The key is the text before the option's first '=' and the value is the rest.
                    // A repeated key keeps its last value.
                    opt.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
                }
                av().setAVTransportURI(ID, parts[0], videoItem(parts[0], opt.get("title"), opt.get("duration")));
                break;
            }
            case "play":
                // "1" is the normal playback speed.
                av().play(ID, "1");
                break;
            case "pause":
                av().pause(ID);
                break;
            case "seek":
                // The seek uses REL_TIME mode, so the argument is the target time within the track
                // as H:MM:SS.
                av().seek(ID, "REL_TIME", arg);
                break;
            case "stop":
                av().stop(ID);
                break;
            case "volume":
                // The argument goes to the renderer as given. parseLong throws on non-numeric
                // text.
                rc().setVolume(ID, "Master", new UnsignedIntegerTwoBytes(Long.parseLong(arg)));
                break;
            case "state":
                // Does nothing to the renderer; drive prints the read-back state after every
                // command, so this only triggers that print.
                break;
            default:
                throw new IllegalArgumentException("unknown DLNA command " + cmd);
        }
    }

    /** What the phone reads back: transport state, URI, position/duration, volume. */
    public static String state() throws Exception {
        // Position info is fetched once, so relTime and trackDuration come from the same reading.
        PositionInfo p = av().getPositionInfo(ID);
        return "transport=" + av().getTransportInfo(ID).getCurrentTransportState() + " uri=" + av().getMediaInfo(ID).getCurrentURI()
                + " position=" + p.getRelTime() + "/" + p.getTrackDuration() + " volume=" + rc().getVolume(ID, "Master").getValue();
    }

    /** The start command's DLNA:<cmd> step: send, let the app react, print what the phone reads back and the screen. */
    public static void drive(KeyDriver d, String cmd) throws Exception {
        send(cmd);
        // 800 ms lets the app's main-looper work for the action run before the state is read.
        d.idle(800);
        System.out.println("  DLNA " + state());
        d.report("DLNA:" + cmd);
    }
}
