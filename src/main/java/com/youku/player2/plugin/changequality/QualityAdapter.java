/*
 * Shows a list of QualityItem titles in a RecyclerView and reports row taps to one registered
 * listener. setData stores the list as given and does not notify the view, so the caller must
 * trigger a refresh itself. Each row is inflated with the adapter as its click handler. Binding
 * writes the title and stores the row position as the view's tag, and onClick reads that tag back
 * to tell the listener which row was tapped.
 */
package com.youku.player2.plugin.changequality;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.oneplayer.core.R;
import com.youku.player2.data.QualityItem;

import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter<MyViewHolder> implements
		View.OnClickListener {

	private Context mContext = null;
	private List<QualityItem> mList = null;
	private LayoutInflater inflater;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public QualityAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
	}

	public void setData(List<QualityItem> datas) {
		mList = datas;
	}

	public QualityItem getItem(int position) {
		// Returns null when no list has been set; an out-of-range position still throws from
		// List.get.
		return mList != null ? mList.get(position) : null;
	}

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder myViewHolder = new MyViewHolder(this, inflater.inflate(
				R.layout.full_func_language_quality_item, parent, false));
		myViewHolder.itemView.setOnClickListener(this);
		return myViewHolder;
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The Integer tag comes from onBindViewHolder, so the reported index is the position
			// of the row's last binding.
			mOnItemClickListener.onItemClick(v, (int) v.getTag());
		}
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		if (mList != null) {
			QualityItem item = mList.get(position);
			holder.item_txt.setText(item.getTitle());
			holder.itemView.setTag(position);
		}
	}

	@Override
	public int getItemCount() {
		// Reports zero rows until setData supplies a list, so onBindViewHolder is never asked to
		// bind against a null list.
		return mList != null ? mList.size() : 0;
	}
}
