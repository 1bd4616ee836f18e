/*
 * Binds ShowData items to numbered tiles with a 128:72 image, a title and a VIP badge, all read
 * from each item's CommonBean. The image view's tag holds the URL it last loaded, and a matching
 * tag ends binding early.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.ShowData;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;

import java.util.Collection;
import java.util.List;

public class CollAdapter extends BaseQuickAdapter<ShowData, BaseViewHolder> {

    public CollAdapter(List<ShowData> data) {
        super(R.layout.item_video_type_user, data);
    }

    public void addData2(Collection<ShowData> newData) {
        // Appends to the adapter's backing list and redraws every row instead of only inserting
        // the new range.
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, ShowData dBean) {
        helper.itemView.setNextFocusUpId(R.id.v_coll);
        int pos = helper.getLayoutPosition();
        ImageView imageView = helper.getView(R.id.iv_img);
        CommonBean bean = dBean.getBean();
        // Unlike the category adapter, the title is set below this check, so a view whose tag
        // already matches keeps its earlier title text.
        if (imageView.getTag() != null && imageView.getTag().toString().equals(bean.mImgUrl)) {
            return;
        }
        imageView.setTag(bean.mImgUrl);
        helper.setVisible(R.id.v_iv_bg, true);
        helper.setBackgroundRes(R.id.v_item_container, R.drawable.selector_bg_video_item);
        // Numbers start at 1, so the item at layout position 0 is shown as "1.name".
        helper.setText(R.id.tv_title, (pos + 1) + "." + dBean.getShowName());
        // The cast requires the image to sit in a ConstraintLayout; a 128:72 ratio gives a
        // 256-pixel-wide image a height of 144.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.dimensionRatio = "128:72";
        imageView.setLayoutParams(layoutParams);
        ImageLoaderUtils.displayImage(bean.mImgUrl, imageView, R.drawable.default_video_item);
        boolean vip = DuoBuyUtils.getVipIcVisibility(bean) == View.VISIBLE;
        helper.setVisible(R.id.iv_vip_tag, vip);
    }
}
