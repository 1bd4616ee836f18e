/*
 * Handles a tap on a device row. It uses the tapped Client only if the picker view exists and the
 * position is in range, and it selects that Client only while the DLNA registry still lists it.
 * Otherwise it stores the device, or null, as pending and starts a new search.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.youku.multiscreen.Client;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;

class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final DlnaDevicePickerView picker;

    DeviceViewHolder(DlnaDevicePickerView picker, ViewGroup item) {
        super(item);
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        Client dev = null;

        if (picker.mIsViewCreated) {
            // getAdapterPosition gives a negative value when the row has no current position, and
            // the range check rejects it.
            int pos = getAdapterPosition();
            if (pos >= 0 && pos < picker.mDevs.size()) {
                dev = picker.mDevs.get(pos);
            }
        }

        if ((null != dev) &&
            DlnaApiBu.api().devs().devs().contains(dev))
        {
            picker.mPresenter.onDeviceSelected(dev);
            picker.hide();
        }
        else {
            picker.mPendingDev = dev;
            picker.handleDeviceRefresh();
        }
    }
}
