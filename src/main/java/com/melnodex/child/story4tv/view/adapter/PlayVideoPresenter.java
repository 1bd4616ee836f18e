/*
 * Binds CommonBean episodes to item_play_grid_video cells in a Leanback row on the playback
 * control screen. The cell whose rid matches the playing rid shows a play icon, and the first item
 * gets its own left padding. The host sets the first rid and the playing bean through the setters,
 * and both values are read only when a cell is bound. Cells already on screen keep their old look
 * until they are rebound. One focus listener is shared by every cell and remembers the tags from
 * focus events across cells, to decide which cell stays selected after focus leaves the row.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;

import java.util.HashMap;

/**
 * 播放控制页面选集适配器
 * <p>
 * Presenter是一个生成View并每个数据项绑定数据到view的类。
 */
public class PlayVideoPresenter extends Presenter {

    /**
     * Rid of the playing item, compared with each bean's rid at bind time to show or remove the
     * play icon.
     */
    private int mPlayRid = 0;
    /**
     * Position passed to setPlayBean, kept only so getPlayIndex can return it.
     */
    private int mPlayIndex = 0;
    /**
     * Rid of the item that gets the first-item padding; it is 0 until setFirstRid is called.
     */
    private int mFirstRid;
    /**
     * Under true it holds the tag from the latest focus-gain event, and under false the tag from
     * the latest focus-loss event, across all cells.
     */
    private HashMap<Boolean, Integer> map = new HashMap<>();

    private View lastSelectedView = null;

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Example: cell 6 gains focus (true→6), then loses it while no other cell gains focus
            // (false→6); the entries match, so cell 6 stays marked selected after focus leaves the
            // row. If focus moves to cell 7 instead, true becomes 7, the entries differ and the
            // remembered cell is deselected. Until both keys are written, the missing one reads
            // null and the match fails.
            map.put(hasFocus, (Integer) v.getTag());
            if (map.get(true) == map.get(false)) {
                v.setSelected(true);
                lastSelectedView = v;
            } else {
                if (lastSelectedView != null) {
                    lastSelectedView.setSelected(false);
                }
                lastSelectedView = null;
            }

            AppLog.e("TAG", "onFocusChange():" + v.getTag().toString() + " hasFocus:" + hasFocus + " === view.focus:" + v.hasFocus() + " view.select:" + v.isSelected());
            if (v != null &&v.findViewById(R.id.v_bottom) != null) {
                View tv = v.findViewById(R.id.v_bottom);
                AppLog.e("TAG", "onFocusChange() tv: focus:" + tv.hasFocus() + " select:" + tv.isSelected());
                // The bottom bar, title and play icon show focus through the activated state,
                // which is separate from the selected state set above.
                tv.setActivated(hasFocus);
                v.findViewById(R.id.tv_title).setActivated(hasFocus);
                v.findViewById(R.id.iv_play).setActivated(hasFocus);

            }

        }
    };


    private OnVideoItemClickListener mListener;

    public interface OnVideoItemClickListener {
        void onClick(CommonBean bean);
    }

    public PlayVideoPresenter(OnVideoItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching, because the Leanback row attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_grid_video, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // An item of any other type leaves the cell as it was.
        if (item instanceof CommonBean) {

            PlayVideoPresenter.ViewHolder vh = (PlayVideoPresenter.ViewHolder) viewHolder;
            final CommonBean bean = (CommonBean) item;
            vh.tvTitle.setText(bean.mName);
            ImageLoaderUtils.displayImage(bean.mImgUrl, vh.ivImg, R.drawable.default_video_item);
            // This rid tag is the value the focus listener stores and compares.
            vh.vContainer.setTag(bean.mRid);
            vh.vContainer.setOnFocusChangeListener(onFocusChangeListener);
            vh.ivPlay.setVisibility(mPlayRid == bean.mRid ? View.VISIBLE : View.GONE);
            float margin = App.getContext().getResources()
                    .getDimension(R.dimen.play_ctrl_vidoe_item_padding_left);
            float marginLeft = App.getContext().getResources()
                    .getDimension(R.dimen.play_ctrl_vidoe_item_padding_left2);
            // Only the left padding changes: the first item gets play_ctrl_vidoe_item_padding_left
            // and every other item gets play_ctrl_vidoe_item_padding_left2.
            vh.view.setPadding(bean.mRid == mFirstRid ? (int) margin : (int) marginLeft, 0, 0, 0);

            // Replaced on each bind so that a recycled cell reports the bean it now shows.
            vh.vContainer.setOnClickListener(
                    (view) -> {
                        if (mListener != null) {
                            mListener.onClick(bean);
                        }
                    }
            );
        }
    }

    public void setFirstRid(int firstRid) {
        mFirstRid = firstRid;
    }

    /**
     * Only stores the values and triggers no rebind, so the play icon moves only in cells bound
     * afterwards. playBean must not be null.
     */
    public void setPlayBean(CommonBean playBean, int pos) {
        this.mPlayIndex = pos;
        mPlayRid = playBean.mRid;
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * Looks up the child views once for each inflated cell; vContainer carries the tag and both
     * listeners.
     */
    static class ViewHolder extends Presenter.ViewHolder {

        View vContainer;
        TextView tvTitle;
        ImageView ivImg;

        ImageView ivPlay;

        public ViewHolder(View view) {
            super(view);

            vContainer = view.findViewById(R.id.v_item_container);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ivImg = (ImageView) view.findViewById(R.id.iv_img);
            ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        }
    }

}
