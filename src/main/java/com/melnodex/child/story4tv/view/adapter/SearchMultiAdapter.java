/*
 * Renders search results made of SearchData rows in a staggered grid, choosing a layout for each
 * row type and setting each row's span on every bind. Coll and rand rows share one layout and one
 * binder, and the two title types share a layout. Video and collection cells keep the bound image
 * URL in the image view's tag. A cell rebound with the same URL skips reloading its image, title
 * and VIP tag. Section titles are formatted with the text given to setSearchName, which is read at
 * bind time.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collection;
import java.util.List;

public class SearchMultiAdapter extends BaseMultiItemQuickAdapter<SearchData, BaseViewHolder> {

    private String searchName;

    /**
     * Every type that can appear in the data needs a layout registered here.
     */
    public SearchMultiAdapter(List<SearchData> data) {
        super(data);
        addItemType(SearchData.TYPE_TITLE_COLL, R.layout.item_search_title);
        addItemType(SearchData.TYPE_TITLE_VIDEO, R.layout.item_search_title);
        addItemType(SearchData.TYPE_COLL, R.layout.item_search_coll);
        addItemType(SearchData.TYPE_VIDEO, R.layout.item_video_type_normal);
        addItemType(SearchData.TYPE_MORE, R.layout.item_search_more);
        addItemType(SearchData.TYPE_EMPTY, R.layout.item_search_empty);
        addItemType(SearchData.TYPE_RAND, R.layout.item_search_coll);
    }

    /**
     * Appends to the backing list and redraws every row, rather than notifying only the inserted
     * range.
     */
    public void addData2(Collection<SearchData> newData) {
        this.mData.addAll(newData);
        SearchMultiAdapter.this.notifyDataSetChanged();
    }

    public void setSearchName(String str) {
        this.searchName = str;
    }

    /**
     * Spans by type: titles, "more" and empty rows take 20, videos 5, collections and random items
     * 4. A title is therefore four times as wide as a video and five times as wide as a
     * collection.
     */
    @Override
    protected void convert(BaseViewHolder helper, SearchData item) {
        switch (item.getItemType()) {
            case SearchData.TYPE_TITLE_COLL:
                updateTitleColl(helper, item);
                break;
            case SearchData.TYPE_TITLE_VIDEO:
                updateTitleVideo(helper, item);
                break;
            case SearchData.TYPE_COLL:
            case SearchData.TYPE_RAND:
                updateColl(helper, item);
                break;
            case SearchData.TYPE_VIDEO:
                updateVideo(helper, item);
                break;
            case SearchData.TYPE_MORE:
                updateMore(helper, item);
                break;
            case SearchData.TYPE_EMPTY:
                updateEmpty(helper, item);
                break;
        }
    }

    private void updateEmpty(BaseViewHolder helper, SearchData item) {
        updateSpan(helper, 20);
    }

    private void updateMore(BaseViewHolder helper, SearchData item) {
        updateSpan(helper, 20);
    }

    private void updateVideo(BaseViewHolder helper, SearchData item) {
        updateSpan(helper, 5);
        int position = helper.getLayoutPosition();

        ImageView ivImg = helper.getView(R.id.iv_img);

        CommonBean bean = item.getData();

        // Example: a recycled cell tagged with URL A and bound to a bean with URL B reloads
        // everything and is retagged with B; if the bean also has URL A, the cell keeps what it
        // already shows.
        if (ivImg.getTag() == null || !ivImg.getTag().toString().equals(bean.mImgUrl)) {

            ivImg.setTag(bean.mImgUrl);

            helper.setVisible(R.id.v_iv_bg, true);
            helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
            helper.setText(R.id.tv_title, bean.mName);

            ConstraintLayout.LayoutParams lyParams = (ConstraintLayout.LayoutParams) ivImg.getLayoutParams();
            // Video cells use a fixed 128:72 image ratio, which is 16:9.
            lyParams.dimensionRatio = "128:72";
            ivImg.setLayoutParams(lyParams);

            ImageLoaderUtils.displayImage(bean.mImgUrl, ivImg, R.drawable.default_video_item);
            // The VIP tag is shown only when the purchase helper reports VISIBLE for this bean.
            helper.setVisible(R.id.iv_vip_tag, DuoBuyUtils.getVipIcVisibility(bean) == View.VISIBLE);

        }
    }

    private void updateColl(BaseViewHolder helper, SearchData item) {
        updateSpan(helper, 4);
        ImageView ivImg = helper.getView(R.id.iv_img);

        CommonBean bean = item.getData();

        // The cache check uses mImgVUrl instead of mImgUrl, and the layout's own image ratio is
        // not changed.
        if (ivImg.getTag() == null || !ivImg.getTag().toString().equals(bean.mImgVUrl)) {

            ivImg.setTag(bean.mImgVUrl);

            helper.setVisible(R.id.v_iv_bg, true);
            helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
            helper.setText(R.id.tv_title, bean.mName);

            ImageLoaderUtils.displayImage(bean.mImgVUrl, ivImg, R.drawable.default_video_item);
            helper.setVisible(R.id.iv_vip_tag, DuoBuyUtils.getVipIcVisibility(bean) == View.VISIBLE);

        }
    }

    private void updateTitleVideo(BaseViewHolder helper, SearchData item) {
        String strVideoTitle = App.getContext().getResources().getString(R.string.search_video_title);
        // The string resource's format receives searchName as it is at the moment this row binds.
        helper.setText(R.id.tv_item_title, String.format(strVideoTitle, searchName));
        updateSpan(helper, 20);
    }

    private void updateTitleColl(BaseViewHolder helper, SearchData item) {
        String strCollTitle =  App.getContext().getResources().getString(R.string.search_coll_title);
        helper.setText(R.id.tv_item_title, String.format(strCollTitle, searchName));
        updateSpan(helper, 20);
    }

    /**
     * This works only when the list uses this StaggeredGridLayoutManager; any other layout params
     * fail the cast. Setting the params back is what makes the new span take effect.
     */
    private void updateSpan(BaseViewHolder helper, int span) {
        View contentView = helper.itemView;
        StaggeredGridLayoutManager.LayoutParams contentParams = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
        contentParams.span = span;
        contentView.setLayoutParams(contentParams);
    }

}
