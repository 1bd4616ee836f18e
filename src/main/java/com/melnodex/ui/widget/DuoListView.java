/*
 * A ListView that adds blank spacer rows as a non-selectable header and footer, sized from XML
 * dimensions or added through the public methods. Spacers count as headers, so item clicks and
 * long clicks reach listeners with the header count subtracted, giving data-relative positions.
 * updateView rebinds a single visible row in place through the adapter, without a full refresh.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.base.log.AppLog;
import com.melnodex.lib.R;

/**
 * 可以添加padding的 ListView
 */
public class DuoListView extends ListView {

    private static final String TAG = "DuoListView";

    // 解决onlongclick 需要处理 headview
    private OnItemLongClickListener mUserOnItemLongClickListener = null;

    public DuoListView(Context context) {
        this(context, null);
    }

    public DuoListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With no attributes there is nothing to read and no spacers are added.
        if (attrs == null) {
            return;
        }
        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.DuoListView);
        float paddingTop = typeArray.getDimension(
                R.styleable.DuoListView_scrollPaddingTop, 0);
        float paddingBottom = typeArray.getDimension(
                R.styleable.DuoListView_scrollPaddingBottom, 0);
        typeArray.recycle();
        // A zero or near-zero dimension adds no spacer; larger values are truncated to whole
        // pixels.
        if (paddingTop > .0001) {
            addPaddingTop(context, (int) paddingTop);
        }
        if (paddingBottom > .0001) {
            addPaddingBottom(context, (int) paddingBottom);
        }
    }

    /**
     * 添加底部空白
     */
    public void addPaddingBottom(Context context, int padding) {
        // The null data and false selectable flag keep the spacer from being clicked or selected
        // like a data row.
        this.addFooterView(getPaddingView(context, padding), null, false);
    }

    /**
     * 添加顶部空白
     */
    public void addPaddingTop(Context context, int padding) {
        this.addHeaderView(getPaddingView(context, padding), null, false);
    }

    private View getPaddingView(Context context, int padding) {
        View pad = new View(context);
        // List children need AbsListView.LayoutParams; the spacer is full width and exactly
        // padding pixels tall.
        pad.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, padding));
        return pad;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // With one spacer header, tapping the first data row (list position 1) reports position 0;
        // the id is passed unchanged.
        return super.performItemClick(view, position - getHeaderViewsCount(),
                id);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // The wrapper is always installed, even for a null listener, and then it returns false so
        // the long click is not consumed.
        mUserOnItemLongClickListener = listener;
        super.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mUserOnItemLongClickListener == null) {
                    return false;
                }
                // The count is read at each call, so headers added later are still subtracted.
                int header = getHeaderViewsCount();
                return mUserOnItemLongClickListener.onItemLongClick(parent,
                        view, position - header, id);
            }
        });
    }

    /**
     * 利用这个方法更新View
     * 
     * @param index
     *            需要更新View 的索引
     */
    public void updateView(int index) {
        int headerCount = getHeaderViewsCount();
        // Visible range is converted to data indices: with one header, first visible 3 and last
        // visible 8 give 2 and 8.
        int visibleFirstPosition = getFirstVisiblePosition() - headerCount;
        int visibleLastPosition = getLastVisiblePosition() - headerCount + 1;
        if (index < visibleFirstPosition || index > visibleLastPosition) {
            // 意味着不可见
            return;
        }
        // 可见的view的总个数是 visibleLastPosition - FirstVisiblePosition
        int visibleNo = index - visibleFirstPosition;
        try {
            // 获取这个view,这个view本身相对于listview的position是visibleNo,
            // 但是对于manager，position应该是listview的总的position
            View view = getChildAt(visibleNo);
            // The existing child is passed as convertView and the returned view is discarded, so
            // the row only changes if the adapter rebinds that same view.
            if (view != null) {
                // With headers present, ListView.getAdapter returns the header-wrapping adapter,
                // which counts headers, hence index + headerCount.
                getAdapter().getView(index + headerCount, view, this);
            }
        } catch (Exception e) {
            // Failures are only logged, and the row keeps its old content.
            AppLog.i(TAG, "更新进度失败");
        }
    }
}
