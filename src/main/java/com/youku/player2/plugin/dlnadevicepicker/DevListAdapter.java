/*
 * Binds the picker's shared mDevs list to RecyclerView rows, giving each DlnaPopupItemView row one
 * Client. The adapter keeps no copy of the list, so the picker must call notifyDataSetChanged
 * after it changes mDevs. Taps on a row are handled by the DeviceViewHolder created for that row.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.youku.player2.view.DlnaPopupItemView;
import com.yunos.lego.LegoApp;

class DevListAdapter extends RecyclerView.Adapter {
    final DlnaDevicePickerView picker;

    DevListAdapter(DlnaDevicePickerView picker) {
        this.picker = picker;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup item = (ViewGroup) LayoutInflater.from(LegoApp.ctx()).inflate(
                R.layout.full_func_dev_list_item, parent, false);
        RecyclerView.ViewHolder vh = new DeviceViewHolder(picker, item);
        item.setOnClickListener((DeviceViewHolder)vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Client dev = picker.mDevs.get(position);
        ((DlnaPopupItemView)holder.itemView).setDev(dev);
    }

    @Override
    public int getItemCount() {
        // mDevs is set to null when the picker's view is destroyed, and reporting zero rows then
        // keeps binding from reading it.
        return picker.mDevs != null ? picker.mDevs.size() : 0;
    }
}
