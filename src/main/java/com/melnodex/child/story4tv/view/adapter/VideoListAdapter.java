/*
 * Binds CommonBean items into a staggered grid where each item is either a regular video cell or a
 * collection cell. An item is a collection cell when it is a video-list item and the adapter is
 * not in coll mode. Regular cells span 5 and use a 16:9 image. Collection cells span 4 and use a
 * header background, a hidden title, an 88:113 image and, at positions 0 to 9, a numbered bottom
 * badge with the collection name. The span is set on every bind, but the cell's look, including
 * the badge, changes only when the image URL differs from the one cached in the image view's tag.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.utils.FontUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.global.Constants;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collection;
import java.util.List;

/**
 * 绑定数据
 */

public class VideoListAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public VideoListAdapter(List<CommonBean> data) {
        super(R.layout.item_grid_video, data);
    }

    public void addData2(Collection<CommonBean> newData) {
        this.mData.addAll(newData);
        VideoListAdapter.this.notifyDataSetChanged();
    }

    /**
     * When true, no item counts as a collection item and every item gets the regular video look.
     */
    private boolean isColl = false;

    public void setColl(boolean coll) {
        isColl = coll;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        View contentView = helper.itemView;
        // Example: an item whose mMethod is METHOD_VEDIO_LIST becomes a collection cell when
        // isColl is false and a regular cell when isColl is true.
        boolean isCollItem = item.mMethod == Constants.Method.METHOD_VEDIO_LIST && !isColl;

        int span = 5;
        if (isCollItem) {
            span = 4;
        }
        StaggeredGridLayoutManager.LayoutParams contentParams = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
        contentParams.span = span;
        contentView.setLayoutParams(contentParams);


        // Set before the cache check; on a cache miss the collection branch below replaces it with
        // "--" and hides it.
        helper.setText(R.id.tv_title, item.mName);

        ImageView ivImg = (ImageView) helper.getView(R.id.iv_img);

        if (ivImg.getTag() == null || !ivImg.getTag().toString().equals(item.mImgUrl)) {
            ivImg.setTag(item.mImgUrl);

            if (isCollItem) {
                helper.setVisible(R.id.v_iv_bg, false);
                helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item_header);
                helper.setGone(R.id.tv_title, false);
                helper.setText(R.id.tv_title, "--");
                ConstraintLayout.LayoutParams lyParams = (ConstraintLayout.LayoutParams) ivImg.getLayoutParams();
                // Collection cells use an 88:113 portrait shape, while regular cells use 128:72
                // (16:9).
                lyParams.dimensionRatio = "88:113";
                ivImg.setLayoutParams(lyParams);

                ImageLoaderUtils.displayImage(item.mImgUrl, ivImg, R.drawable.default_video_item);
                // setGone with false hides the VIP tag on collection cells.
                helper.setGone(R.id.iv_vip_tag, false);

            } else {
                helper.setVisible(R.id.v_iv_bg, true);
                helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
                helper.setGone(R.id.tv_title, true);
                helper.setText(R.id.tv_title, item.mName);

                ConstraintLayout.LayoutParams lyParams = (ConstraintLayout.LayoutParams) ivImg.getLayoutParams();
                lyParams.dimensionRatio = "128:72";
                ivImg.setLayoutParams(lyParams);

                ImageLoaderUtils.displayImage(item.mImgUrl, ivImg, R.drawable.default_video_item);
                helper.setVisible(R.id.iv_vip_tag, DuoBuyUtils.getVipIcVisibility(item) == View.VISIBLE);
            }

            // Called only on a cache miss, so the badge follows the position the cell had when its
            // image was last loaded.
            updateBottomColl(helper, isCollItem, helper.getLayoutPosition(), item);

        }
    }

    /**
     * Hides the badge and the name unless bUpdate is set and pos is 0 to 9, the valid indexes of
     * res. Example: pos 3 shows ic_coll_bottom_4, while pos 10 or -1 hides both.
     */
    private void updateBottomColl(BaseViewHolder helper, boolean bUpdate, int pos, CommonBean item) {
        if (!bUpdate || pos < 0 || pos >= 10) {
            helper.setGone(R.id.iv_coll_bottom, false);
            helper.setGone(R.id.tv_coll_name, false);
        } else {
            helper.setGone(R.id.iv_coll_bottom, true);
            helper.setImageResource(R.id.iv_coll_bottom, res[pos]);

            helper.setGone(R.id.tv_coll_name, true);
            helper.setText(R.id.tv_coll_name, item.mName);

            // The custom font is applied only if it loads; otherwise the text keeps its current
            // typeface.
            Typeface font = FontUtils.getTypeFace("font_pudding.ttf");
            if (font != null) {
                TextView tv = helper.getView(R.id.tv_coll_name);
                if (tv != null)
                    tv.setTypeface(font);
            }
        }
    }

    /**
     * Ten badge drawables indexed by layout position 0 to 9; the range check in updateBottomColl
     * keeps every lookup inside the array.
     */
    private int[] res = new int[]{
            R.drawable.ic_coll_bottom_1, R.drawable.ic_coll_bottom_2,
            R.drawable.ic_coll_bottom_3, R.drawable.ic_coll_bottom_4,
            R.drawable.ic_coll_bottom_5, R.drawable.ic_coll_bottom_6,
            R.drawable.ic_coll_bottom_7, R.drawable.ic_coll_bottom_8,
            R.drawable.ic_coll_bottom_9, R.drawable.ic_coll_bottom_10
    };
}
