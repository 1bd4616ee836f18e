/*
 * Holds one quality-list row: it caches the row's title TextView for binding and keeps a reference
 * to the QualityAdapter that owns it.
 */
package com.youku.player2.plugin.changequality;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youku.oneplayer.core.R;

class MyViewHolder extends RecyclerView.ViewHolder {
	TextView item_txt = null;
	final QualityAdapter adapter;

	public MyViewHolder(QualityAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		item_txt = (TextView) itemView.findViewById(R.id.title);
	}

}
