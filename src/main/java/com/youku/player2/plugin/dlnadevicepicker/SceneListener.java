/*
 * Turns the scene service's response into the picker's scene entry. Only the first item of the
 * content list is used. That item must be marked to show, have the content type H5 in any letter
 * case, and carry a non-empty caption and a valid URL link in data_ext. When every check passes
 * and the view exists, the caption becomes the entry's text and the link is stored as its tag. A
 * failed request, an empty list or any failed check leaves the entry as it was.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.bridge.mtop.ContentItemDo;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneResp;

class SceneListener implements MtopPublic.IMtopListener<MtopMemberSceneResp> {
    final DlnaDevicePickerView picker;

    SceneListener(DlnaDevicePickerView picker) {
        this.picker = picker;
    }

    @Override
    public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull MtopMemberSceneResp mtopBaseResp,
                           MtopPublic.MtopDataSource mtopDataSource) {
        handleResult(mtopBaseResp);
    }

    public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr mtopErr) {
        // A failed request is passed on as null, which handleResult treats as nothing to show.
        handleResult(null);
    }

    private void handleResult(MtopMemberSceneResp result){
        if(result != null){
            if(!result.result.content_list.isEmpty()){
                ContentItemDo item = (ContentItemDo) result.result.content_list.get(0);
                processContentItem(item);
            }
            else
            {
                LogEx.i(picker.tag(), "empty list");
            }
        }
    }

    private void processContentItem(ContentItemDo item){
        if (!item.show_content)
        {
            LogEx.e(picker.tag(), "not show_content");
            return;
        }

        if(!item.content_type.equalsIgnoreCase("H5"))
        {
            LogEx.e(picker.tag(), "content_type not H5");
            return;
        }

        if(null == item.data_ext)
        {
            return;
        }

        if(!StrUtil.isValidStr((String)item.data_ext.get("caption")))
        {
            LogEx.e(picker.tag(), "invalid caption");
            return;
        }
        if(!URLUtil.isValidUrl((String)item.data_ext.get("link")))
        {
            LogEx.e(picker.tag(), "invalid link");
            return;
        }

        // mProjSenceView is null until the picker is inflated, and a response that arrives earlier
        // is dropped.
        if(picker.mProjSenceView != null)
        {
            picker.mProjSenceView.setText((String)item.data_ext.get("caption"));
            picker.mProjSenceView.setTag(item.data_ext.get("link"));
        }
    }
}
