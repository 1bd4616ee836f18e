/*
 * Delivers a finished UpsStat to the request callback's onSuccess when run, and does nothing if
 * the callback is null.
 */
package com.youku.playerservice.data.request.service;

import com.youku.playerservice.data.request.UpsRequestCallback;
import com.youku.upsplayer.data.UpsStat;

class UpsService$3 implements Runnable {
    final UpsService service;
    final UpsRequestCallback callBack;
    final UpsStat stat;
    
    UpsService$3(UpsService service1, UpsRequestCallback upsrequestcallback, UpsStat upsstat)
    {
        service = service1;
        callBack = upsrequestcallback;
        stat = upsstat;
    }

    @Override
    public void run()
    {
        if (callBack != null)
        {
            callBack.onSuccess(stat);
        }
    }
}
