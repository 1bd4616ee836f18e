/*
 * Implements the UPnP AVTransport side of a DLNA media renderer on top of Cling's
 * AbstractAVTransportService, turning control-point actions into Android intents.
 * setAVTransportURI records the media and launches DLNAVideoPlayerActivity for HTTP video items.
 * Play, pause, stop and seek are relayed as broadcasts that the activity's receiver handles.
 * Transport state, position and media info live in static fields: this service returns them to
 * control points, and the activity writes back into them as playback changes, so both sides share
 * one renderer state. Next, previous, record and play-mode changes are accepted and do nothing.
 */
package com.melnodex.child.story4tv.dlna.dmr;

import android.content.Context;
import android.content.Intent;

import com.melnodex.child.story4tv.dlna.utils.MetaDataHandler;
import com.melnodex.child.story4tv.dlna.utils.StringUtils;
import com.melnodex.child.story4tv.dlna.utils.XMLUtils;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.AVTransportErrorCode;
import org.fourthline.cling.support.avtransport.AVTransportException;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.model.DeviceCapabilities;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PlayMode;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.SeekMode;
import org.fourthline.cling.support.model.StorageMedium;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportSettings;
import org.fourthline.cling.support.model.TransportState;

public class AVTransportService extends AbstractAVTransportService {

    /**
     * Context used both to start the player activity and to send the control broadcasts.
     */
    private Context mContext;

    /**
     * PLAY, PAUSE, STOP and SEEK are the broadcast actions that DLNAVideoPlayerActivity's receiver
     * registers for, so renaming one here changes what the player reacts to.
     */
    public static final String PLAY = "com.dlna.dmr.PLAY";

    public static final String PAUSE = "com.dlna.dmr.PAUSE";

    public static final String STOP = "com.dlna.dmr.STOP";

    public static final String SEEK = "com.dlna.dmr.SEEK";

    /**
     * Intent extra key under which the DLNAVideo for the player is passed.
     */
    public static final String DLNAVideo = "dlnavideo";

    /**
     * These statics are read by the get actions below and replaced or updated by the player
     * activity; setTransportState swaps in a new TransportInfo instead of mutating this one.
     */
    public static TransportInfo currentTransportInfo = new TransportInfo();

    public static PositionInfo currentPositionInfo = new PositionInfo();

    public static MediaInfo currentMediaInfo = new MediaInfo();

    public AVTransportService(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // The per-instance getters below ignore instanceId and serve the single static state.
        return new UnsignedIntegerFourBytes[0];
    }

    /**
     * 设置视频播放地址
     */
    @Override
    public void setAVTransportURI(UnsignedIntegerFourBytes instanceId,
                                  String currentURI, String currentURIMetaData) {
        // Only http: URIs are handled; any other scheme leaves the stored media, position and
        // player untouched.
        if (currentURI.startsWith("http:")) {
            currentMediaInfo = new MediaInfo(currentURI, currentURIMetaData);
            // Track number 1 with empty track metadata; duration and relative time are filled in
            // later by setCurrentPositionInfo as the player reports progress.
            currentPositionInfo = new PositionInfo(1, "", currentURI);
            // Only metadata whose UPnP class contains object.item.videoItem opens the player;
            // other items only update the stored media and position info.
            if (currentURIMetaData.contains("object.item.videoItem")) {
                MetaDataHandler metaDataHandler = XMLUtils.getMetaDataHandler(currentURIMetaData);
                Intent intent = new Intent(mContext, DLNAVideoPlayerActivity.class);
                // NEW_TASK lets startActivity run from the service's Context, which need not be an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DLNAVideo dlnaVideo = new DLNAVideo();
                dlnaVideo.url = currentURI;
                // If the metadata cannot be parsed the video still plays, with a null name and a
                // duration of 0.
                if (metaDataHandler != null) {
                    dlnaVideo.name = metaDataHandler.title;
                    dlnaVideo.duration = metaDataHandler.duration;
                }
                intent.putExtra(DLNAVideo, dlnaVideo);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId,
                                      String nextURI, String nextURIMetaData)
            throws AVTransportException {

    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        // Holds whatever the last http: URI stored, or an empty MediaInfo before any URI was set.
        return currentMediaInfo;
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        // Return current state
        return currentTransportInfo;
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        // Return current position info
        return currentPositionInfo;
    }

    @Override
    public DeviceCapabilities getDeviceCapabilities(
            UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        // Network streams are advertised as the only storage medium.
        return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
    }

    @Override
    public TransportSettings getTransportSettings(
            UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return new TransportSettings(PlayMode.NORMAL);
    }

    @Override
    public void stop(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        // Stop is not applied here: the activity's receiver stops playback and finishes, and its
        // onDestroy then records STOPPED.
        Intent intent = new Intent(STOP);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void play(UnsignedIntegerFourBytes instanceId, String speed)
            throws AVTransportException {
        // The speed argument is not forwarded; the broadcast carries no extras.
        Intent intent = new Intent(PLAY);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void pause(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        Intent intent = new Intent(PAUSE);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {

    }

    @Override
    public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target)
            throws AVTransportException {
        try {
            // ABS_TIME gives the same H:MM:SS target as REL_TIME for the one track played here.
            SeekMode mode = SeekMode.valueOrExceptionOf(unit);
            // Any other mode, or an unknown unit string that makes valueOrExceptionOf throw, ends
            // in the catch and is reported as SEEKMODE_NOT_SUPPORTED.
            if (!mode.equals(SeekMode.REL_TIME) && !mode.equals(SeekMode.ABS_TIME)) {
                throw new IllegalArgumentException();
            }

        } catch (Exception e) {
            throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED,
                    "Unsupported seek mode: " + unit);
        }

        // getRealTime's result is taken as seconds and scaled for the player, so 90 becomes 90000;
        // the receiver may still clamp it near the end.
        int position = StringUtils.getRealTime(target)*1000; // millisecond
        Intent intent = new Intent(SEEK);
        intent.putExtra("position", position);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {

    }

    @Override
    public void previous(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {

    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId,
                            String newPlayMode) throws AVTransportException {

    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId,
                                     String newRecordQualityMode) throws AVTransportException {

    }

    @Override
    protected TransportAction[] getCurrentTransportActions(
            UnsignedIntegerFourBytes instanceId) throws Exception {
        // Delegates to the static version so the player side can compute the same action set.
        return getCurrentTransportActions();
    }

    /**
     * Maps the shared transport state to allowed actions: Play only when no media or stopped,
     * Stop/Pause/Seek while playing, and all four while paused; any other state yields null.
     */
    public static TransportAction[] getCurrentTransportActions() {
        TransportState state = currentTransportInfo.getCurrentTransportState();
        TransportAction[] transportAction = null;
        switch (state) {
            case NO_MEDIA_PRESENT:
                transportAction = new TransportAction[]{TransportAction.Play};
                break;
            case STOPPED:
                transportAction = new TransportAction[]{TransportAction.Play};
                break;
            case PLAYING:
                transportAction = new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
                break;
            case PAUSED_PLAYBACK:
                transportAction = new TransportAction[]{TransportAction.Stop,
                        TransportAction.Pause, TransportAction.Seek,
                        TransportAction.Play};
                break;
            default:
                break;
        }
        return transportAction;
    }

    /**
     * Replacing rather than mutating means a TransportInfo already returned to a caller keeps its
     * old state.
     */
    public static void setTransportState(TransportState state) {
        currentTransportInfo = new TransportInfo(state);
    }

    /**
     * Receives VideoView milliseconds and formats them with getStringTime into the TrackDuration
     * and RelTime fields of the PositionInfo created in setAVTransportURI.
     */
    public static void setCurrentPositionInfo(int duration, int position) {
        currentPositionInfo.setTrackDuration(StringUtils.getStringTime(duration));
        currentPositionInfo.setRelTime(StringUtils.getStringTime(position));
    }
}
