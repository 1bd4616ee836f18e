/*
 * Adapts OnPlayEventListener with an empty body for every callback, so a subclass overrides only
 * the events it needs.
 */
package com.melnodex.child.story4tv.media;

import com.melnodex.child.story4tv.data.CommonBean;

public class PlayEventListenerImpl implements PlayEvent.OnPlayEventListener {

    @Override
    public void onMounted(CommonBean curMusic, long id, long duration, long postion, long secProgress, boolean isPlaying, boolean loadingMusic) {

    }

    @Override
    public void onFinish(boolean hasLocalPlayer, CommonBean b) {

    }

    @Override
    public void onStart(boolean hasLocalPlayer, CommonBean b) {

    }

    @Override
    public void onPlayNext() {

    }

    @Override
    public void onPosition(boolean hasLocalPlayer, long postion) {

    }

    @Override
    public void onSecProgress(boolean hasLocalPlayer, long secProgress) {

    }

    @Override
    public void onDuration(boolean hasLocalPlayer, long duration) {

    }

    @Override
    public void onFileLength(boolean hasLocalPlayer, long length) {

    }
    /**
     * The parameter is named pause here and isplaying in the interface; the boolean passed is the
     * same one.
     */
    @Override
    public void onPlayState(boolean pause) {

    }
    @Override
    public void onLoading(boolean isLoading) {

    }

    @Override
    public void onError(boolean hasLocalPlayer, int id, int type, int param) {

    }
}
