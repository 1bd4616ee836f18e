// Stand-in for the Youku player SDK's Parcelable creator of FlowExp: reads one through FlowExp(Parcel).
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

class FlowExpCreator implements Parcelable.Creator<FlowExp> {
    @Override
    public FlowExp createFromParcel(Parcel in) {
        return new FlowExp(in);
    }

    @Override
    public FlowExp[] newArray(int size) {
        return new FlowExp[size];
    }
}
