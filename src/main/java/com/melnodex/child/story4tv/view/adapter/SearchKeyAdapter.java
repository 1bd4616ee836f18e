package com.melnodex.child.story4tv.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;

import java.util.List;

/**
 * Search keywords (hot keys or suggestions for the typed letters), one per row.
 */
public class SearchKeyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SearchKeyAdapter(List<String> data) {
        super(R.layout.item_search_key, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_key, item);
    }
}
