/*
 * Implements UPnP RenderingControl volume and mute by mapping them onto Android's music stream
 * through AudioManager. Volume is exchanged as a 0–100 percentage scaled against the stream's
 * maximum index in both directions, and mute is expressed through the stream volume itself rather
 * than a separate flag.
 */
package com.melnodex.child.story4tv.dlna.dmr;

import android.content.Context;
import android.media.AudioManager;

import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.model.Channel;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.fourthline.cling.support.renderingcontrol.RenderingControlException;

public class AudioRenderingControl extends AbstractAudioRenderingControl {

    private Context mContext;

    public AudioRenderingControl(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return new UnsignedIntegerFourBytes[0];
    }

    @Override
    public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName)
            throws RenderingControlException {
        // Mute is inferred from a zero music-stream volume, so a volume set to 0 reads back as
        // muted.
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);// 获取系统服务
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    @Override
    public void setMute(UnsignedIntegerFourBytes instanceId, String channelName,
                        boolean desiredMute) throws RenderingControlException {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);// 获取系统服务
        if (desiredMute) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        } else {
            // Unmuting cannot restore the earlier level, so it sets 10% of the maximum; with a
            // maximum of 15 that is (int) 1.5 = 1.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.1f), AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
            throws RenderingControlException {
        checkChannel(channelName);
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);// 获取系统服务
        // Percent = current / max * 100, truncated; for example 7 of 15 gives 46.67, reported as
        // 46.
        double v = (double) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (double) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100;
        return new UnsignedIntegerTwoBytes((long) (v));
    }

    protected void checkChannel(String channelName) throws RenderingControlException {
        // getChannel resolves the name, and anything other than Master is rejected as an invalid
        // argument value.
        if (!getChannel(channelName).equals(Channel.Master)) {
            throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "Unsupported audio channel: " + channelName);
        }
    }

    @Override
    public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName,
                          UnsignedIntegerTwoBytes desiredVolume) throws RenderingControlException {
        checkChannel(channelName);
        double v = (double) desiredVolume.getValue().longValue();
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);// 获取系统服务
        // Inverse of getVolume with truncation: 46% of 15 gives 6.9, set as index 6, which then
        // reads back as 40.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (v / 100 * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                AudioManager.FLAG_SHOW_UI);
    }

    @Override
    protected Channel[] getCurrentChannels() {
        // No channels are listed as current; checkChannel is what limits volume calls to Master.
        return new Channel[0];
    }
}
