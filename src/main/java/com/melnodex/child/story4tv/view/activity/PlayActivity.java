/*
 * Opens the video screen and passes the request to a VideoPlayerFragment. Each static starter
 * builds a single-top intent with a source type and ids. onCreate maps the source to a FromType,
 * closes the page when a Normal start finds DuoPlayer.Video()'s playlist empty, and copies the
 * extras into the fragment's arguments. A new intent to a reused instance replaces the fragment,
 * and key presses are offered to the fragment first.
 */
package com.melnodex.child.story4tv.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.view.utils.FromType;

public class PlayActivity extends FragmentActivity {
    /**
     * These keys name both the intent extras and the fragment arguments, so the fragment reads the
     * same names.
     */
    public static final String PARAM_PID = "PARAM_PID";
    public static final String PARAM_RID = "PARAM_RID";
    public static final String PARAM_FR_PATH = "PARAM_FR_PATH";
    public static final String PARAM_ROOT_ID = "PARAM_ROOT_ID";
    public static final String PARAM_FROM = "PARAM_FROM";
    public static final String PARAM_OLD_PLAY_POS = "OLD_PLAY_POS";

    private VideoPlayerFragment fragment;


    @SuppressWarnings("unused")
    public static void startActivity(Context activity, int oldPlayPos) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//如果此Activity已经为顶端Activity，则复用该实例，不再新建
        intent.putExtra(PARAM_OLD_PLAY_POS, oldPlayPos);
        activity.startActivity(intent);
    }

    /**
     * Marks the start as Common and carries the item ids, path and root id.
     */
    public static void startCommon(Context activity, int pid, int rid, String frPath, int rootId) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//如果此Activity已经为顶端Activity，则复用该实例，不再新建
        intent.putExtra(PARAM_FROM, FromType.Common.ordinal());
        intent.putExtra(PARAM_PID, pid);
        intent.putExtra(PARAM_RID, rid);
        intent.putExtra(PARAM_FR_PATH, frPath);
        intent.putExtra(PARAM_ROOT_ID, rootId);
        activity.startActivity(intent);
    }

    public static void startChat(Context activity, int pid) {
        // A chat start without a path passes an empty path and a root id of -1.
        startChat(activity, pid, "", -1);
    }


    /**
     * Sets no PARAM_RID, so the fragment receives 0 for it.
     */
    public static void startChat(Context activity, int pid, String frPath, int rootid) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//如果此Activity已经为顶端Activity，则复用该实例，不再新建
        intent.putExtra(PARAM_FROM, FromType.Chat.ordinal());
        intent.putExtra(PARAM_PID, pid);
        intent.putExtra(PARAM_FR_PATH, frPath);
        intent.putExtra(PARAM_ROOT_ID, rootid);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A source value outside the enum's range falls back to Normal; a value inside it indexes
        // values() directly.
        FromType from = FromType.Normal;
        int fromValue = intent.getIntExtra(PARAM_FROM, 0);
        if (fromValue >= 0 && fromValue < FromType.values().length) {
            from = FromType.values()[fromValue];
        }
        // Only a Normal start needs an existing playlist; with an empty one there is nothing to
        // play, so the page closes.
        if (from == FromType.Normal) {
            if (ListUtils.isEmpty(DuoPlayer.Video().getPlaylist())) {
                finish();
                return;
            }
        }
        int pid = intent.getIntExtra(PARAM_PID, 0);
        int rid = intent.getIntExtra(PARAM_RID, 0);
        String frPath = intent.getStringExtra(PARAM_FR_PATH);
        int rootId = intent.getIntExtra(PARAM_ROOT_ID, 0);
        int oldPos = intent.getIntExtra(PARAM_OLD_PLAY_POS, 0);
        // After recreation the fragment manager restores the fragment in main_layout, so it is
        // reused and no second copy is added.
        if (savedInstanceState != null) {
            fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.main_layout);
            if (fragment != null) {
                return;
            }
        }

        //创建fragment
        fragment = new VideoPlayerFragment();
        //创建fragment的传值
        Bundle data = new Bundle();
        // The raw value read from the intent is passed, not the checked FromType.
        data.putInt(PARAM_FROM, fromValue);
        data.putInt(PARAM_PID, pid);
        data.putInt(PARAM_RID, rid);
        data.putString(PARAM_FR_PATH, frPath);
        data.putInt(PARAM_ROOT_ID, rootId);
        data.putInt(PARAM_OLD_PLAY_POS, oldPos);
        fragment.setArguments(data);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_layout, fragment)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The reused page plays what the new start names: the player page is made again from the
        // new intent, whose extras carry the fragment's keys.
        setIntent(intent);
        // commitNow removes the old fragment at once, before the new one is added to the same
        // container. Here the whole extras bundle becomes the arguments, with no defaults filled
        // in as onCreate does.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        fragment = new VideoPlayerFragment();
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.main_layout, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the fragment reports as handled is consumed; any other key gets the default
        // handling.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
