/*
 * Binds a series' episodes in order to item_video_cartoon cells and numbers each title by its list
 * position. The parent bean given to setPBean helps decide each episode's VIP icon. Padding, title
 * and VIP icon are set on every bind, while the background and the 16:9 image reload only when the
 * image URL changes.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;

import java.util.Collection;
import java.util.List;

public class VideoCartoonAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public VideoCartoonAdapter(List<CommonBean> data) {
        super(R.layout.item_video_cartoon, data);
    }

    public void addData2(Collection<CommonBean> newData) {
        this.mData.addAll(newData);
        VideoCartoonAdapter.this.notifyDataSetChanged();
    }

    /**
     * The parent bean is null until setPBean is called and is read on every bind, so set it before
     * the data binds.
     */
    private CommonBean mPBean;

    public void setPBean(final CommonBean mParentBean) {
        this.mPBean = mParentBean;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {

        int position = helper.getLayoutPosition();
        int padding;
        View view = helper.itemView;
        // Example: position 0 gets cartoon_list_title_margin_left as its left padding, and
        // position 1 or any later position gets cartoon_list_rv_item_margin_right.
        if (position == 0){
            padding = (int) view.getResources().getDimension(R.dimen.cartoon_list_title_margin_left);
        }else {
            padding = (int) view.getResources().getDimension(R.dimen.cartoon_list_rv_item_margin_right);
        }
        helper.itemView.setPadding(padding,0,0,0);

        ImageView ivImg = (ImageView) helper.getView(R.id.iv_img);

        // Numbering is 1-based from the layout position: position 0 shows "1.Name" and position 9
        // shows "10.Name".
        helper.setText(R.id.tv_title,position +1 +"."+ item.mName);
        DuoBuyUtils.updateVipPayIcon(mPBean, item, helper.getView(R.id.iv_vip_tag));

        // The view tag caches the loaded URL. The image changes only when the URL differs.
        if (ivImg.getTag() == null || !ivImg.getTag().toString().equals(item.mImgUrl)) {
            ivImg.setTag(item.mImgUrl);

            helper.setVisible(R.id.v_iv_bg, true);
            helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);

            ConstraintLayout.LayoutParams lyParams = (ConstraintLayout.LayoutParams) ivImg.getLayoutParams();
            // 128:72 is a 16:9 ratio.
            lyParams.dimensionRatio = "128:72";
            ivImg.setLayoutParams(lyParams);

            ImageLoaderUtils.displayImage(item.mImgUrl, ivImg, R.drawable.default_video_item);
        }
    }

}
