/*
 * When run, logs a failed ups request's error message and hands the PlayerError to the callback's
 * onError.
 */
package com.youku.playerservice.data.request.service;

import com.youku.playerservice.data.request.UpsRequestCallback;
import com.youku.playerservice.error.PlayerError;
import com.youku.playerservice.util.PlayerLog;

class UpsService$4 implements Runnable{
    final UpsService service;
    final PlayerError error;
    final UpsRequestCallback callBack;
    
    UpsService$4(UpsService service1, PlayerError playererror, UpsRequestCallback upsrequestcallback){
        service = service1;
        error = playererror;
        callBack = upsrequestcallback;
    }

    @Override
    public void run()
    {
        // error must be non-null: its message is read before the callback check, so it is logged
        // even when there is no callback.
        PlayerLog.d((new StringBuilder("report ups err: ")).append(error.getErrorMsg()).toString());
        if(callBack != null){
            callBack.onError(error);
        }
    }
}
