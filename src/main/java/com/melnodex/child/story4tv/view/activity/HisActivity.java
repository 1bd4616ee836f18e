/*
 * Shows the viewing history as a list grouped under time-period headings and opens an entry when
 * it is clicked. getHisData loads the history records from the database and interleaves title rows
 * with record rows, and initRv fills the adapter with that list at start. While the screen exists
 * it listens on the event bus for added history. The event only sets a flag, and the list is
 * rebuilt from the database on the next onResume.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventHis;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.db.data.HisData;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.view.adapter.HisMoreAdapter;
import com.melnodex.child.story4tv.view.adapter.HisMoreData;
import com.melnodex.child.story4tv.view.utils.TimeUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HisActivity extends FragmentActivity {
    private TvRecyclerView mRv;
    private HisMoreAdapter mAdapter;

    public static void doStart(Activity act) {
        Intent intent = new Intent(act, HisActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coll);
        // Applies the history-specific padding to both the left and right sides of the container.
        int hisPaddingLeft = (int) getResources().getDimension(R.dimen.user_his_padding_left);
        findViewById(R.id.v_container).setPadding(hisPaddingLeft, 0, hisPaddingLeft, 0);
        ((TextView) findViewById(R.id.tv_title)).setText("历史记录");
        mRv = findViewById(R.id.rv);
        initRv();

        // Stays registered from here until onDestroy, so history events sent while another screen
        // is in front, such as the player opened below, are still received.
        EventBus.getDefault().register(this);
    }

    private void initRv() {
        mAdapter = new HisMoreAdapter(null);
        mRv.setSpacingWithMargins(10, 10);
        mAdapter.bindToRecyclerView(mRv);
        mRv.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                HisMoreData data = mAdapter.getItem(position);
                if (data == null || data.getData() == null) {
                    return;
                }

                HisData hisData = data.getData();

                // A positive child id means the record points at a single item, which is played
                // directly. Otherwise the record is turned into a CommonBean and its detail page
                // is opened. Both calls pass the same source tag and code.
                if (hisData.getChildId() > 0) {
                    PlayActivity.startCommon(HisActivity.this, hisData.getRid(), (int) hisData.getChildId(), "his_video", 8);
                } else {
                    CommonBean bean = HisData.toCommonBean(hisData);
                    DVideoPlayer.getIns().openDetailPage(HisActivity.this, bean, "his_video", 8);
                }
            }
        });

        List<HisMoreData> list = getHisData();
        mAdapter.setNewData(list);
    }

    /**
     * Walks the records in the order loadAll returns them and starts a new title row whenever a
     * record's time category differs from the one before it. Example: r1 and r2 in category A and
     * r3 in B give [title A, r1, r2, title B, r3]. Categories A, B, A give three titles, because
     * only neighbouring records are compared. An empty result gives an empty list.
     */
    private List<HisMoreData> getHisData() {
        List<HisData> data = DaoDbMgr.Ins().getHisDbHelper().loadAll();
        List<HisMoreData> moreData = new ArrayList<>();
        if (!ListUtils.isEmpty(data)) {
            TimeUtils.TimeTypes lastCategory;
            HisData d = data.get(0);
            TimeUtils.TimeTypes currCategory = TimeUtils.getType(d.getCreateTime());
            String title = TimeUtils.TimeTypes.getName(currCategory);
            HisMoreData item = HisMoreData.newTitleIns(title);
            moreData.add(item);
            HisMoreData mItem = HisMoreData.newNormalIns(d);
            moreData.add(mItem);
            for (int i = 1; i < data.size(); i++) {
                d = data.get(i);
                lastCategory = currCategory;
                currCategory = TimeUtils.getType(d.getCreateTime());
                if (currCategory == lastCategory) {
                    mItem = HisMoreData.newNormalIns(d);
                    moreData.add(mItem);
                } else {
                    title = TimeUtils.TimeTypes.getName(currCategory);
                    item = HisMoreData.newTitleIns(title);
                    moreData.add(item);
                    mItem = HisMoreData.newNormalIns(d);
                    moreData.add(mItem);
                }
            }
        }
        return moreData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /* 以下处理历史记录发生变化 刷新历史列表 */
    private boolean mIsHisUpdate = false;

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
    }

    /**
     * Reloads only when an AddHis event has arrived since the last resume. The flag is cleared
     * first, so one event causes one reload. The first resume after onCreate does nothing, because
     * initRv has already loaded the list.
     */
    private void doResume() {
        if (mIsHisUpdate) {
            mIsHisUpdate = false;
            List<HisMoreData> list = getHisData();
            mAdapter.setNewData(list);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisUpdate(EventHis.AddHis msg) {
        mIsHisUpdate = true;
    }
}
