/*
 * Sends a "cancelschedule" request for one schedule with a description; fill_attributes must run
 * before execute, otherwise only the action key is sent.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class CancelScheduleApi {

    protected HashMap<String, String> POST_DATA;

    public CancelScheduleApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "cancelschedule");
    }

    /**
     * Calling this again overwrites both keys in the map.
     */
    public void fill_attributes(String penjadwalan_id, String description) {
        POST_DATA.put("penjadwalan_id", penjadwalan_id);
        POST_DATA.put("description", description);
    }

    public String execute() {
        return CommonFunction.postData(POST_DATA);
    }
}
