/*
 * Records play history. insertVideo turns a video and its child item into a HisData row and
 * announces it on the default EventBus. loadAll returns the rows newest first.
 */
package com.melnodex.child.story4tv.db.helper;

import android.text.TextUtils;

import com.melnodex.child.story4tv.base.messagemgr.events.EventHis;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.db.data.HisData;
import com.melnodex.child.story4tv.db.greendao.HisDataDao;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HisDbHelper extends DaoDbHelper<Long, HisData, HisDataDao> {

    public HisDbHelper(HisDataDao dao) {
        super(dao);
    }

	public void insertVideo(final CommonBean videoBean, final CommonBean childBean) {
		if (videoBean == null || childBean == null)
			return;

        // TextUtils.isEmpty is true for null or "", so when mImgHUrl is empty the image falls back
        // to mImgUrl.
        final String hUrl = TextUtils.isEmpty(childBean.mImgHUrl) ? childBean.mImgUrl : childBean.mImgHUrl;
        final HisData hisData = HisData.frCommonBean(videoBean, childBean, hUrl, System.currentTimeMillis());
		insert(hisData);
        // Posted once insert returns; insert catches its own errors, so the event is posted even
        // if the row was not written.
        EventBus.getDefault().post(new EventHis.AddHis(childBean));
	}

	public List<HisData> loadAll() {
		return mDbDao.queryBuilder().orderDesc(HisDataDao.Properties.CreateTime).list();
	}
}
