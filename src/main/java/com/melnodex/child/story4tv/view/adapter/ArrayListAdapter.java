/*
 * A base ListView adapter that keeps its rows in a lazily created list and runs every added item
 * through an optional filter predicate. Subclasses supply getView, while this class handles
 * counting, lookup, insertion, removal and replacement of rows. The append and set methods call
 * notifyDataChanged after changing the list; the insert, remove and clear methods do not, so
 * callers must refresh the view themselves after using them. Click listeners and the request type
 * are only stored here for subclasses to read.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.core.delegate.IPredicate;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Stays null until the first add, set or getList call, which is why every accessor checks it
     * for null first.
     */
    protected List<T> mList;
    protected View.OnClickListener mListener;
    public int mRequestType;
    /**
     * When null, all items are accepted; otherwise only items for which isOk returns true are
     * stored.
     */
    private IPredicate<T> mFilter;
    private LayoutInflater _inflater;
    protected ListView mListView;
    protected OnDataItemClickListener<T> mDataItemClickListener;

    public ArrayListAdapter(Context act) {
        mContext = act;
    }

    public void setDataItemClickListener(OnDataItemClickListener<T> l) {
        mDataItemClickListener = l;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mListener = l;
    }

    public void setRequest(int type) {
        mRequestType = type;
    }

    public void setFilter(IPredicate<T> filter) {
        mFilter = filter;
    }

    @Override
    public int getCount() {
        if (mList != null)
            return mList.size();
        return 0;
    }

    @Override
    public final T getItem(final int pos) {
        // Returns null for any position outside 0..size-1 rather than throwing.
        if (mList != null && pos >= 0 && pos < mList.size())
            return mList.get(pos);
        return null;
    }

    @Override
    public final long getItemId(final int pos) {
        return pos;
    }

    @Override
    public abstract View getView(final int position, View convertView,
                                 final ViewGroup parent);

    /**
     * Identical in effect to remove(int): an out-of-range index returns false and leaves the list
     * unchanged.
     */
    public final boolean removeAt(final int location) {
        if (mList == null || location < 0 || location >= mList.size()) {
            return false;
        }
        mList.remove(location);
        return true;
    }

    public final boolean remove(T item) {
        if (mList == null) {
            return false;
        }
        return mList.remove(item);
    }

    /**
     * Stops at the first item the predicate accepts, so at most one item is removed per call.
     */
    public final boolean remove(IPredicate<T> predicate) {
        if (mList == null) {
            return false;
        }
        for (int i = 0; i < mList.size(); i++) {
            T t = mList.get(i);
            if (predicate.isOk(t)) {
                mList.remove(i);
                return true;
            }
        }
        return false;
    }

    public final boolean remove(int index) {
        if (mList == null || index < 0 || index >= mList.size()) {
            return false;
        }
        mList.remove(index);
        return true;
    }

    public void insert(final T data, int index) {
        // filterData returns null for rejected items, so a null item is also skipped even when no
        // filter is set.
        if (filterData(data) == null) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        // An out-of-range index appends instead of failing; with 3 items, index 5 adds at the end
        // and index 3 also adds at the end.
        if (index < 0 || index > mList.size()) {
            mList.add(data);
        } else {
            mList.add(index, data);
        }
    }

    public void insert(final List<T> list, int index) {
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        // filterList always returns a new list and never null, so a null argument inserts nothing.
        List<T> listData = filterList(list);
        if (index < 0 || index > mList.size()) {
            mList.addAll(listData);
        } else {
            mList.addAll(index, listData);
        }
    }

    public void appendData(final T data) {
        if (filterData(data) == null) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        mList.add(data);
        notifyDataChanged();
    }

    /**
     * A null or empty array returns before any refresh; otherwise it is copied and sent through
     * the list overload.
     */
    public void appendData(T[] data) {
        if (data == null || data.length == 0)
            return;
        List<T> listData = arrayToList(data);
        appendData(listData);
    }

    public void appendData(final List<T> list) {
        // A null or empty list still reaches notifyDataChanged, because filterList returns an
        // empty list rather than null.
        List<T> listData = filterList(list);
        if (listData == null) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        mList.addAll(listData);
        notifyDataChanged();
    }

    public void clear() {
        if (mList != null) {
            mList.clear();

        }
    }

    public final void removeAll(List<T> list) {
        if (mList == null) {
            return;
        }
        mList.removeAll(list);
    }

    public final boolean contains(T data) {
        if (mList == null) {
            return false;
        }
        return mList.contains(data);
    }

    /**
     * Returns the live backing list, so changes made through it bypass the filter and are not
     * shown until the caller notifies.
     */
    public final List<T> getList() {
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        return mList;
    }

    public final void setList(final T[] list) {
        if (list == null)
            return;
        setList(arrayToList(list));
    }

    private List<T> arrayToList(T[] list) {
        List<T> listData = new ArrayList<T>(list.length);
        for (T item : list) {
            listData.add(item);
        }
        return listData;
    }

    public void setList(final List<T> list) {
        // mList becomes the filtered copy, never the caller's own list, so later changes to the
        // argument do not affect the adapter.
        mList = filterList(list);
        if (mList != null)
            onSetList(mList.size());
        notifyDataChanged();
    }

    public void onSetList(int count) {
    }

    /**
     * Differs from appendData only in adopting the filtered copy outright when no list exists yet.
     */
    public void appendList(final List<T> list) {
        List<T> listData = filterList(list);
        if (listData == null) {
            return;
        }
        if (mList == null) {
            mList = listData;
        } else {
            mList.addAll(listData);
        }
        notifyDataChanged();
    }

    public final ListView getListView() {
        return mListView;
    }

    public void setListView(final ListView listview) {
        // Also attaches this adapter, so the argument must not be null.
        mListView = listview;
        listview.setAdapter(this);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public interface OnDataItemClickListener<T> {
        void OnDataItemClick(View view, T data);
    }

    public LayoutInflater getInflater() {
        if (_inflater == null) {
            _inflater = LayoutInflater.from(mContext);
        }
        return _inflater;
    }

    private T filterData(T data) {
        // Returns the item itself when accepted and null when rejected; callers treat null as "do
        // not add".
        if (mFilter == null || mFilter.isOk(data)) {
            return data;
        }
        return null;
    }

    private List<T> filterList(List<T> list) {
        // Nulls in the input survive when no filter is set, unlike in the single-item path.
        List<T> listData = new ArrayList<T>();
        if (list != null && list.size() > 0) {
            for (T item : list) {
                if (mFilter == null || mFilter.isOk(item)) {
                    listData.add(item);
                }
            }
        }
        return listData;
    }
}
