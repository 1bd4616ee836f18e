/*
 * Binds CommonBean items to tiles showing a title, a remotely loaded image and a VIP badge. The
 * image view's tag stores the URL it last loaded, so rebinding a tile whose image already matches
 * skips the image load and the other view setup.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;

import java.util.List;

public class CartoonCategoryAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public CartoonCategoryAdapter(List<CommonBean> data) {
        super(R.layout.item_video_type_normal, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean dBean) {
        // Pressing up from any tile moves focus to the rv_top view.
        helper.itemView.setNextFocusUpId(R.id.rv_top);
        helper.setText(R.id.tv_title, dBean.mName);
        ImageView imageView = helper.getView(R.id.iv_img);
        // The title above is always refreshed, but when the tag already matches this URL the
        // background, image and VIP badge are left as they were.
        if (imageView.getTag() != null && imageView.getTag().toString().equals(dBean.mImgUrl)) {
            return;
        }
        imageView.setTag(dBean.mImgUrl);
        helper.setVisible(R.id.v_iv_bg, true);
        helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
        ImageLoaderUtils.displayImage(dBean.mImgUrl, imageView, R.drawable.default_video_item);
        // The badge is shown only when DuoBuyUtils reports View.VISIBLE for this bean.
        boolean vip = DuoBuyUtils.getVipIcVisibility(dBean) == View.VISIBLE;
        helper.setVisible(R.id.iv_vip_tag, vip);
    }
}
