/*
 * Base class for a full-screen video screen. onCreate sets the window flags, inflates the layout
 * and finds the failure page and main layout, then runs the subclass's customCreate, then
 * initData, which handles the ad decision and calls load. Subclasses supply load, reload, start
 * and the ad choice, and call back into addVideoView, setPageState and onVideoLoaded. Resume and
 * pause report the page to the analytics helper.
 */
package com.melnodex.child.story4tv.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.thirdparty.umeng.UmengUtils;

public abstract class VideoPlayerBaseActivity extends FragmentActivity {

    protected static final int STATE_IDLE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_LOADED = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;

    private int mAdDuration = 3;
    private boolean isShowAd = true;

    private boolean mIsReadyPlay = false;
    private View mFailedView = null;
    private RelativeLayout mMainLayout = null;

    protected abstract void start();

    protected abstract void customCreate(Bundle savedInstanceState);

    protected abstract void load();

    protected abstract void reload();

    protected abstract boolean initShowAd();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);

        initView();
        customCreate(savedInstanceState);
        initData();
    }

    // 将视频视图铺满并放在主布局的最底层
    protected void addVideoView(View videoView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mMainLayout.addView(videoView, 0, params);
    }

    private void initView() {
        initAdView();
        initFailedPage();
        // addVideoView relies on this field, so it only works once initView has run.
        mMainLayout = (RelativeLayout) findViewById(R.id.main_layout);
    }

    private void initAdView() {
        initAdParam();
    }

    private void initData() {
        // Set before load so that an onVideoLoaded call made during load still starts playback.
        mIsReadyPlay = true;
        // Overrides the value set by initAdParam, so the subclass decides whether the ad branch
        // runs.
        isShowAd = initShowAd();
        if (isShowAd) {
            // When showGdtAd reports false, the ad view is hidden at once and loading goes on.
            if (!showGdtAd(mAdDuration)) {
                hideGdtAd();
            }
        }
        load();
    }

    protected void onVideoLoaded() {
        // A load callback that arrives before initData has run is ignored.
        if (mIsReadyPlay) {
            start();
        }
    }

    protected boolean isVideoLoaded() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void initFailedPage() {
        mFailedView = findViewById(R.id.load_failed_layout);
        ImageView failedTv = (ImageView) findViewById(R.id.load_failed_tv);
        if (failedTv != null) {
            failedTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the failure image asks the subclass to load again.
                    reload();
                }
            });
        }
    }

    protected void hideGdtAd() {
    }

    private boolean showGdtAd(int duration) {
        return false;
    }

    protected void onAdComplete() {
        hideGdtAd();
    }

    protected void initAdParam() {
        isShowAd = true;
        mAdDuration = 3;
    }

    protected void setPageState(int actionType) {
        if (mFailedView != null) {
            // Only STATE_FAILED shows the page. Any other value, for example STATE_LOADING or
            // STATE_EMPTY, hides it.
            mFailedView.setVisibility(actionType == STATE_FAILED ? View.VISIBLE
                    : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the page name is timed from resume to pause.
        UmengUtils.Ins_Analytics.onResume(this);
        UmengUtils.Ins_Analytics.onPageStart("youkuvideo");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.Ins_Analytics.onPause(this);
        UmengUtils.Ins_Analytics.onPageEnd("youkuvideo");
    }

}
