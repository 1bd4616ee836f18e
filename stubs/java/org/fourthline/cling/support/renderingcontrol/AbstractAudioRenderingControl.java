// Stand-in for Cling support (org.fourthline.cling.support): the UPnP RenderingControl:1 service (audio
// part); a renderer implements the actions, a control point calls them on the instance.
package org.fourthline.cling.support.renderingcontrol;

import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.model.Channel;

public abstract class AbstractAudioRenderingControl {

    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:RenderingControl:1";

    public abstract UnsignedIntegerFourBytes[] getCurrentInstanceIds();

    public abstract boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException;

    public abstract void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) throws RenderingControlException;

    public abstract UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException;

    public abstract void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) throws RenderingControlException;

    protected abstract Channel[] getCurrentChannels();

    /** The Channel of that name ("Master"); an unknown name is ARGUMENT_VALUE_INVALID. */
    protected Channel getChannel(String channelName) throws RenderingControlException {
        try {
            return Channel.valueOf(channelName);
        } catch (RuntimeException e) {
            throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "Unsupported audio channel: " + channelName);
        }
    }
}
