/*
 * Holds a task's query strategy as an MTOP data object and builds one from a fastjson object,
 * converting the relative return time into an absolute deadline at parse time so later checks can
 * compare it with the current clock.
 */
package com.taobao.tao.log.query;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class TaskStatusInfo$Strategy implements IMTOPDataObject {
    public TaskStatusInfo$TraceMode type;
    public long returnTime;
    public int executeTimes;
    public int queryFrequency;
    public String security;
    public Object extension;

    public long endTime;    //returnTime是相对时间，endTime是根据内置时间系统计算出来的绝对时间

    public static TaskStatusInfo$Strategy makeStrategy(JSONObject json){
        TaskStatusInfo$Strategy strategy = null;
        try {
            strategy = new TaskStatusInfo$Strategy();
            strategy.returnTime = json.getLong("returnTime");
            // returnTime is read as seconds, so a value of 60 gives an endTime of now plus 60000
            // milliseconds.
            strategy.endTime = System.currentTimeMillis()+strategy.returnTime*1000;
            strategy.executeTimes = json.getInteger("executeTimes");
            strategy.queryFrequency = json.getInteger("queryFrequency");
            // Only these four fields come from the JSON, so type and extension stay null on the
            // returned strategy.
            strategy.security = json.getString("security");
        } catch (JSONException | NullPointerException e) {
            // A JSON parse failure or a missing numeric field returns null rather than a partial strategy, so callers must
            // check for null.
            strategy = null;
            e.printStackTrace();
        }
        return strategy;
    }

}
