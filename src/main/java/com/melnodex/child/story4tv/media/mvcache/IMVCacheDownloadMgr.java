/*
 * Module interface for a registry of downloaded media items, keyed by bean and quality, giving the
 * list and its count, a Uri to a stored file, and lookups of records at other qualities.
 */
package com.melnodex.child.story4tv.media.mvcache;

import android.net.Uri;

import com.melnodex.child.story4tv.base.modulemgr.IModuleBase;
import com.melnodex.child.story4tv.data.CommonBean;

import java.util.List;

public interface IMVCacheDownloadMgr extends IModuleBase {
    List<CommonBean> getDownloadedMVList();

    int getDownedCount();

    boolean addDownloadMVFile(CommonBean bean, String fileName, String quality);

    void delDownedMv(CommonBean bean, String unQualityName);

    Uri getDownloadedMVFile(CommonBean bean, String quality);


    boolean getMvDownRecord(CommonBean bean, String quality);


    CommonBean hasHighQualityMVRecord(CommonBean bean, String unQualityName);

    CommonBean hasLowQualityMVRecord(CommonBean bean, String unQualityName);
    
}
