/*
 * Binds watch-history records to tiles with a combined name, a 128:72 image and a VIP badge. When
 * the image view's tag already equals the record's URL, binding stops early. The picture comes
 * from a local resource when ImageLoaderUtils finds one for the record's rid, and otherwise from
 * the URL.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.db.data.HisData;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;

import java.util.Collection;
import java.util.List;

public class HisAdapter extends BaseQuickAdapter<HisData, BaseViewHolder> {

    public HisAdapter(List<HisData> data) {
        super(R.layout.item_video_type_user, data);
    }

    public void addData2(Collection<HisData> newData) {
        // Adds directly to the backing list and refreshes the whole list.
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, HisData dBean) {
        helper.getLayoutPosition();
        ImageView imageView = helper.getView(R.id.iv_img);
        String url = dBean.getImgUrl();
        // An early return here also leaves the title and badge from the earlier binding.
        if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
            return;
        }
        imageView.setTag(url);
        helper.setVisible(R.id.v_iv_bg, true);
        helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
        // Shows the record name followed by the child name, separated by one space.
        helper.setText(R.id.tv_title, dBean.getName() + " " + dBean.getChildName());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.dimensionRatio = "128:72";
        imageView.setLayoutParams(layoutParams);
        // A positive id means a bundled image exists for this rid, so no network load is started.
        int imgId = ImageLoaderUtils.getImageRes(dBean.getRid(), true);
        if (imgId > 0) {
            imageView.setImageResource(imgId);
        } else {
            ImageLoaderUtils.displayImage(dBean.getImgUrl(),
                    imageView, R.drawable.default_video_item);
        }
        // The record is converted to a CommonBean first, because the VIP check takes that type.
        boolean vip = DuoBuyUtils.getVipIcVisibility(HisData.toCommonBean(dBean)) == View.VISIBLE;
        helper.setVisible(R.id.iv_vip_tag, vip);
    }
}
