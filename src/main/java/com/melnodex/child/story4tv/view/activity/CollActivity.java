/*
 * Lists the stored collection records in a TV grid and opens a detail page when one is clicked.
 * The list is read from the collection database in onCreate; an EventColl only sets a flag, and
 * the next onResume reloads the list. Changes made on other pages thus appear when the user
 * returns, with no reload on every resume.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventColl;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.ShowData;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.db.data.CollData;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.view.adapter.CollAdapter;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollActivity extends FragmentActivity {


    private CollAdapter mCollAdapter;

    private TvRecyclerView mRv;

    /**
     * Set by onCollUpdate and cleared by doResume after reloading.
     */
    private boolean mIsCollUpdate = false;


    public static void doStart(Activity activity) {
        activity.startActivity(new Intent(activity, CollActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coll);
        mRv = findViewById(R.id.rv);
        initRv();
        // Registered for the activity's whole life, so events posted while it is in the background
        // still set mIsCollUpdate.
        EventBus.getDefault().register(this);
    }

    private void initRv() {
        mCollAdapter = new CollAdapter(null);
        // The second spacing value is twice the first.
        int padding = (int) getResources().getDimension(R.dimen.video_item_padding);
        mRv.setSpacingWithMargins(padding, padding * 2);
        mCollAdapter.bindToRecyclerView(mRv);
        mRv.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                ShowData item = mCollAdapter.getItem(position);
                DVideoPlayer.getIns().openDetailPage(CollActivity.this, item.getBean(), "coll_video",
                        8);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }
        });
        mCollAdapter.setNewData(getCollData());
    }

    /**
     * Loads every row from the collection table and converts the rows to ShowData for the adapter.
     */
    private DuoList<ShowData> getCollData () {
        return CollData.toShowDataList(DaoDbMgr.Ins().getCollDbHelper().loadAll());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
    }

    private void doResume() {
        if (mIsCollUpdate) {
            mIsCollUpdate = false;
            mCollAdapter.setNewData(getCollData());
        }
    }

    /**
     * Runs on the main thread and only marks the list stale; the reload waits for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollUpdate(EventColl eventColl) {
        mIsCollUpdate = true;
    }
}
