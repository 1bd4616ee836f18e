/*
 * Shows the children of a parent bean in a grid and starts video playback from the tapped item.
 * setParent either shows a list that already has items or calls clearAll and initData. getUrl
 * builds the page request from the parent and the paging fields. parseData appends each parsed
 * page to mDataList and hands the whole list to the adapter. The integer it returns tells the base
 * fragment whether there was a response, nothing to show, or data.
 */
package com.melnodex.child.story4tv.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.CommonBeanList;
import com.melnodex.child.story4tv.data.parser.CommonBeanListParser;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.view.adapter.VideoListAdapter;
import com.melnodex.ui.utils.ViewFinder;

import org.json.JSONObject;

public class AudioListFrg extends LoadableFrg implements AdapterView.OnItemClickListener {

    private GridView mGridView;
    private VideoListAdapter mAdapter;

    private CommonBean mParentBean = null;
    private CommonBeanList mDataList = null;

    public AudioListFrg() {
        mDataList = new CommonBeanList();
        mAdapter = new VideoListAdapter(getAct());
    }

    @Override
    protected void innerInitData() {
    }

    public void setParent(final CommonBeanList list) {
        CommonBean newParent = list.getParentBean();
        // The method returns early when the new list has no parent, or when its parent has the
        // same mRid as the current one. Selecting the same parent again therefore keeps the items
        // already shown.
        if (newParent == null || (mParentBean != null && mParentBean.mRid == newParent.mRid)) {
            return;
        }
        mParentBean = newParent;
        // A non-empty list is shown as it is and becomes mDataList. Pages that parseData loads
        // later are then appended to the caller's list object.
        if (list != null && list.size() != 0) {
            mDataList = list;
            mAdapter.setList(list);
        } else {
            clearAll();
            initData();
        }
    }


    @Override
    protected View initDataView(ViewGroup container) {
        View organView = getInflater().inflate(R.layout.frg_video_list, container, false);
        ViewFinder finder = new ViewFinder(organView);
        mGridView = (GridView) finder.findViewById(R.id.gv_content);
        mGridView.setOnItemClickListener(this);
        mGridView.setAdapter(mAdapter);
        return organView;
    }

    @Override
    protected DuoUrl getUrl(boolean isAdd) {
        // No URL is built without a parent. The page number and page size come from the base
        // fragment's fields.
        if (mParentBean == null) {
            return null;
        }
        return UrlManager.getList(mParentBean, this._page, this._pageSize);
    }

    @Override
    void reset() {
        mDataList.clear();
        mAdapter.clear();
    }

    @Override
    protected int parseData(JSONObject response, boolean isAdd) {
        if (response == null) {
            // no response
            return 3;
        }

        CommonBeanList newList = CommonBeanListParser.Ins.parse(response);

        // appendList also copies the page's hasMore flag and ignores a null parse result.
        mDataList.appendList(newList);

        // The check uses the accumulated size. An empty later page still returns 2 when earlier
        // pages added items.
        if (mDataList.size() == 0) {
            // nothing to show
            return 4;
        }
        mAdapter.setList(mDataList);
        // data loaded
        return 2;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDataList, which is the list the adapter was last given, so grid
        // positions match list entries.
        DuoPlayer.Video().play(mParentBean, mDataList, position);
    }
}
