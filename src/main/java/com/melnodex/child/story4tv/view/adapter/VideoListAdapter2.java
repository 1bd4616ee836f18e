/*
 * Binds a list of VideoListData rows as four kinds of cell in a TV staggered grid. The constructor
 * maps each type code to a layout. convert sends each row to one update method by its type, and
 * that method sets the cell's span, its focus-up target and its image. Each image load is skipped
 * when the URL matches the one held in the ImageView's tag, so a recycled cell rebound with the
 * same URL does not reload. The header also sets its name, badge and font only when its URL
 * changes. setTextSize therefore affects only header binds that happen after it is called.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.utils.FontUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collection;
import java.util.List;

public class VideoListAdapter2 extends BaseMultiItemQuickAdapter<VideoListData, BaseViewHolder> {

    /**
     * Bottom badge drawables for header cells, picked by layout position modulo 10, so successive
     * headers cycle through these ten in order.
     */
    private int[] res = new int[]{R.drawable.ic_coll_bottom_1, R.drawable.ic_coll_bottom_2, R.drawable.ic_coll_bottom_3, R.drawable.ic_coll_bottom_4,
            R.drawable.ic_coll_bottom_5, R.drawable.ic_coll_bottom_6, R.drawable.ic_coll_bottom_7, R.drawable.ic_coll_bottom_8,
            R.drawable.ic_coll_bottom_9, R.drawable.ic_coll_bottom_10};

    /**
     * Header name size in sp; 0 leaves the size given by the layout.
     */
    private int mSpSize = 0;


    public VideoListAdapter2(List<VideoListData> data) {
        super(data);
        addItemType(VideoListData.TYPE_NORMAL, R.layout.item_video_type_normal);
        addItemType(VideoListData.TYPE_HEADER, R.layout.item_video_type_header);
        addItemType(VideoListData.TYPE_HEADER2, R.layout.item_video_type_header2);
        addItemType(VideoListData.TYPE_LIST_NAV, R.layout.item_video_type_listnav);
    }

    /**
     * Appends directly to the base adapter's backing list and redraws every row, not just the new
     * range.
     */
    public void addData2(Collection<VideoListData> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoListData item) {
        // Type codes with no case here bind nothing.
        switch (item.getItemType()) {
            case VideoListData.TYPE_NORMAL:
                updateNormal(helper, item);
                break;
            case VideoListData.TYPE_HEADER:
                updateHeader(helper, item);
                break;
            case VideoListData.TYPE_HEADER2:
                updateHeader2(helper, item);
                break;
            case VideoListData.TYPE_LIST_NAV:
                updateListNav(helper, item);
                break;
        }
    }

    public void setTextSize(int sp) {
        mSpSize = sp;
    }


    /**
     * With a null bean this returns an empty string. Otherwise it takes mNavPic if non-empty, else
     * mImgUrl, and only if both are empty mStartPic. For example, an empty nav pic, mImgUrl "a"
     * and mStartPic "b" give "a".
     */
    public String getBeanNavUrl(CommonBean bean) {
        if(bean == null){
            return "";
        }
        // nav picture first, then start picture, then the normal image
        String url = TextUtils.isEmpty(bean.mNavPic)?bean.mImgUrl:bean.mNavPic;
        url = TextUtils.isEmpty(bean.mNavPic)?url:bean.mNavPic;
        url = TextUtils.isEmpty(url)?bean.mStartPic:url;
        url = TextUtils.isEmpty(url)?bean.mImgUrl:url;
        return url;
    }

    private void updateListNav(final BaseViewHolder holder, final VideoListData item) {
        final CommonBean bean = item.getBean();
        final View view = holder.itemView;
        // Pressing up on the D-pad from this cell moves focus to the view with id rv_top.
        holder.itemView.setNextFocusUpId(R.id.rv_top);
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
        // Nav cells span 20 in the staggered grid, header cells 24 and normal cells 30.
        layoutParams.span  = 20;
        view.setLayoutParams(layoutParams);
        ImageView iv =  holder.getView(R.id.iv_img);

        String bnUrl = getBeanNavUrl(bean);
        // The tag holds the URL last loaded into this ImageView, so an image is loaded only when
        // that URL changes and recycled cells skip reloading the same image.
        if(iv.getTag() == null || !iv.getTag().toString().equals(bnUrl)) {
            iv.setTag(bnUrl);
            ImageLoaderUtils.displayImage(bnUrl, iv, R.drawable.default_video_item);
        }
    }

    private void updateHeader2(final BaseViewHolder holder, final VideoListData item) {
        final CommonBean bean = item.getBean();
        final View view = holder.itemView;
        holder.itemView.setNextFocusUpId(R.id.rv_top);
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
        layoutParams.span  = 24;
        view.setLayoutParams(layoutParams);
        final ImageView iv =  holder.getView(R.id.iv_img);

        // Uses the nav picture when present, else the main image, without the start-picture
        // fallback used by getBeanNavUrl.
        String bnUrl =  TextUtils.isEmpty(bean.mNavPic)?bean.mImgUrl:bean.mNavPic;
        if(iv.getTag() == null || !iv.getTag().toString().equals(bnUrl)) {
            iv.setTag(bnUrl);
            ImageLoaderUtils.displayImage(bnUrl, iv, R.drawable.default_video_item);
        }
    }

    private void updateHeader(final BaseViewHolder holder, final VideoListData item) {
        final CommonBean bean = item.getBean();
        final View view = holder.itemView;

        // Unlike the other types, header cells leave their focus-up target unchanged.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
        layoutParams.span  = 24;
        view.setLayoutParams(layoutParams);
        ImageView iv =  holder.getView(R.id.iv_img);
        if(iv.getTag() == null || !iv.getTag().toString().equals(bean.mImgUrl)) {
            iv.setTag(bean.mImgUrl);
            ImageLoaderUtils.displayImage(bean.mImgUrl, iv, R.drawable.default_video_item);
            // Position 13, for example, gives res[3], the fourth badge.
            final int pos = holder.getLayoutPosition();
            holder.setImageResource(R.id.iv_coll_bottom, res[pos%10]);
            holder.setText(R.id.tv_coll_name, bean.mName);
            TextView name = holder.getView(R.id.tv_coll_name);
            // Only a positive size from setTextSize overrides the layout's size.
            if(mSpSize > 0)
                name.setTextSize(mSpSize);
            Typeface typeFace = FontUtils.getTypeFace("font_pudding.ttf");
            // The font lookup can return null, in which case the layout's typeface stays.
            if(typeFace != null && name != null) {
                name.setTypeface(typeFace);
            }
        }
    }

    private void updateNormal(final BaseViewHolder holder, final VideoListData item) {
        final CommonBean bean = item.getBean();

        final View view = holder.itemView;
        holder.itemView.setNextFocusUpId(R.id.rv_top);

        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
        layoutParams.span  = 30;
        view.setLayoutParams(layoutParams);

        holder.setText(R.id.tv_title, bean.mName);

         ImageView iv =  holder.getView(R.id.iv_img);
        if(iv.getTag() == null || !iv.getTag().toString().equals(bean.mImgUrl)) {
            iv.setTag(bean.mImgUrl);
            // The background view, container selector and VIP tag are set together with the image,
            // so a rebind with an unchanged URL leaves them as they were.
            holder.setVisible(R.id.v_iv_bg, true);
            holder.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
            ImageLoaderUtils.displayImage(bean.mImgUrl, iv, R.drawable.default_video_item);
            // The tag shows only when getVipIcVisibility reports View.VISIBLE; any other value
            // hides it.
            holder.setVisible(R.id.iv_vip_tag, DuoBuyUtils.getVipIcVisibility(bean)== View.VISIBLE);
        }

    }

}
