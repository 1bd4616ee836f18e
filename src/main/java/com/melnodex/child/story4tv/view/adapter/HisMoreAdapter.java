/*
 * Shows watch history as a staggered grid mixing full-width section headers and single-column
 * video tiles. HisMoreData.getItemType picks the layout registered in the constructor, and convert
 * sends each item to updateTitle or updateNormal. Tiles reuse the history adapter's rules: the
 * image tag is checked to skip rebinding, a bundled image is preferred over the URL, and the VIP
 * badge is computed through a CommonBean.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.db.data.HisData;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public class HisMoreAdapter extends BaseMultiItemQuickAdapter<HisMoreData, BaseViewHolder> {

    public HisMoreAdapter(List<HisMoreData> data) {
        super(data);
        // Each item type has its own layout, so a title holder is never reused for a tile or the
        // reverse.
        addItemType(HisMoreData.TYPE_TITLE, R.layout.item_his_title);
        addItemType(HisMoreData.TYPE_NORMAL, R.layout.item_video_type_normal);
    }

    @Override
    protected void convert(BaseViewHolder helper, HisMoreData item) {
        switch (item.getItemType()) {
            case HisMoreData.TYPE_TITLE:
                updateTitle(helper, item);
                break;
            case HisMoreData.TYPE_NORMAL:
                // Falls through into default, which only breaks.
                updateNormal(helper, item);
            default:
                break;
        }
    }

    private void updateNormal(BaseViewHolder holder, HisMoreData item) {
        HisData dBean = item.getData();
        // Items made with the three-argument constructor can carry null data; such a tile is left
        // unbound.
        if (dBean == null)
            return;
        // The span is set before the tag check so that every tile is limited to one column even
        // when the rest of the binding is skipped.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.span = 1;
        holder.itemView.setLayoutParams(layoutParams);

        ImageView imageView = holder.getView(R.id.iv_img);
        String url = dBean.getImgUrl();
        // A match means this view already shows this record's image, so the title, picture and
        // badge are not set again.
        if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
            return;
        }
        imageView.setTag(url);
        holder.setVisible(R.id.v_iv_bg, true);
        holder.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
        holder.setText(R.id.tv_title, dBean.getName() + " " + dBean.getChildName());
        ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        imageParams.dimensionRatio = "128:72";
        imageView.setLayoutParams(imageParams);
        // A positive id selects a bundled image; otherwise the URL is loaded with the default
        // placeholder.
        int imgId = ImageLoaderUtils.getImageRes(dBean.getRid(), true);
        if (imgId > 0) {
            imageView.setImageResource(imgId);
        } else {
            ImageLoaderUtils.displayImage(dBean.getImgUrl(),
                    imageView, R.drawable.default_video_item);
        }
        boolean vip = DuoBuyUtils.getVipIcVisibility(HisData.toCommonBean(dBean)) == View.VISIBLE;
        holder.setVisible(R.id.iv_vip_tag, vip);
    }

    private void updateTitle(BaseViewHolder helper, HisMoreData item) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
        // title spans the full row
        layoutParams.span = 4;
        // The title is set on each bind, with no tag check as for tiles.
        helper.itemView.setLayoutParams(layoutParams);
        helper.setText(R.id.tv_item_title, item.getTitle());
    }
}
