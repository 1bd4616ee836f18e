/*
 * Player actions the overlay drives; seekTo's result tells DuoMvPlugin whether to wait for
 * onSeekComplete before hiding the controls.
 */
package com.melnodex.child.story4tv.view.widget.video;

import com.melnodex.child.story4tv.media.VideoSpeed;

public interface IVideoPlayer {
    boolean seekTo(int msec);

    boolean isPlaying();

    void playOrPause();

    void stop();

    void replay();

    void onPagePause();

    void onPageResume(boolean playFromHistroy);

    void quit();

    void updateSpeed(VideoSpeed speed);

    void loadMVUrl();

    void retryPlay();

    boolean isOpenBuyVip();

    void requestFocus();

    int getPlayProgress();

    int getDuration();
}
