/*
 * Shows search recommendations in a staggered grid: header rows span 4 and can hide their title,
 * and normal cells span 1 with a title, an image and a VIP tag. A normal cell's title is set on
 * every bind. Its image, background and VIP tag are refreshed only when the image URL differs from
 * the one cached in the image view's tag.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collection;
import java.util.List;

public class SearchRecommendAdapter extends BaseMultiItemQuickAdapter<SearchRecData,BaseViewHolder> {

    public SearchRecommendAdapter(List<SearchRecData> data) {
        super(data);
        addItemType(SearchRecData.TYPE_NORMAL, R.layout.item_video_type_user);
        addItemType(SearchRecData.TYPE_HEADER, R.layout.item_search_main_header);
    }

    /**
     * Appends to the backing list and redraws every row.
     */
    public void addData2(Collection<SearchRecData> newData) {
        this.mData.addAll(newData);
        SearchRecommendAdapter.this.notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchRecData item) {
        switch (item.getItemType()){
            case SearchRecData.TYPE_HEADER:
                updateHeader(helper, item);
                break;
            case SearchRecData.TYPE_NORMAL:
                updateNormal(helper, item);
                break;
        }
    }

    private void updateHeader(BaseViewHolder helper, SearchRecData item) {
        View contentView = helper.itemView;
        // The title is shown when isShowTitle is true and set to GONE otherwise.
        helper.setGone(R.id.tv_recommend_video_title,item.isShowTitle());
        StaggeredGridLayoutManager.LayoutParams contentParams = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
        // Span 4 against span 1 for a normal cell, so a header is as wide as four cells.
        contentParams.span = 4;
        contentView.setLayoutParams(contentParams);
    }

    private void updateNormal(BaseViewHolder helper, SearchRecData item) {
        CommonBean bean = item.getBean();

        View contentView = helper.itemView;
        StaggeredGridLayoutManager.LayoutParams contentParams = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
        contentParams.span = 1;
        contentView.setLayoutParams(contentParams);

        // Set outside the URL check, so a recycled cell that keeps the same image URL still shows
        // the correct title.
        helper.setText(R.id.tv_title, bean.mName);

        ImageView ivImg = (ImageView) helper.getView(R.id.iv_img);

        // Example: a cell tagged with URL A and rebound to a bean with URL A skips the reload;
        // with URL B it reloads and is retagged.
        if (ivImg.getTag() == null || !ivImg.getTag().toString().equals(bean.mImgUrl)) {
            ivImg.setTag(bean.mImgUrl);
            helper.setVisible(R.id.v_iv_bg, true);
            helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
            ImageLoaderUtils.displayImage(bean.mImgUrl, ivImg, R.drawable.default_video_item);
            helper.setVisible(R.id.iv_vip_tag, DuoBuyUtils.getVipIcVisibility(bean) == View.VISIBLE);
        }

    }

}
