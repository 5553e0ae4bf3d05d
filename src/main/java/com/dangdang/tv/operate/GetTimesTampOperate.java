/*
 * Asks the server with action get_timestamp for its clock in seconds, a version string and an
 * update message, and can report how far the server clock is from the device clock.
 */
package com.dangdang.tv.operate;

import java.util.Map;

import org.json.JSONObject;

public class GetTimesTampOperate extends BaseOperate {
    private int timestamp;
    private String version,updateMsg;

    public int getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateMsg(){
        return updateMsg;
    }

    /**
     * Server seconds minus device seconds, taken from currentTimeMillis / 1000, so a positive
     * result means the server is ahead: a server value of 1000 and a device value of 990 give 10.
     * Before any reply, timestamp is 0.
     */
    public int getDifferenceTime() {
        return timestamp - (int) (System.currentTimeMillis() / 1000L);
    }

    @Override
    public void hanler(JSONObject result) {
        super.hanler(result);
        timestamp = result.optInt("timestamp");
        version = result.optString("version");
        updateMsg = result.optString("updateMsg");
    }

    @Override
    public void request(Map<String, String> map) {
        map.put("action", "get_timestamp");
        super.request(map);
    }
}
