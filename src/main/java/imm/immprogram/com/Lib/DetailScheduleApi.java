/*
 * Fetches a schedule's details with the "detailschedule" action; TeknisiDoTaskActivity reads the
 * reply's status and detailschedule fields and renders the latter as HTML.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class DetailScheduleApi {

    protected HashMap<String, String> POST_DATA;

    public DetailScheduleApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "detailschedule");
    }

    public void fill_attributes(String penjadwalan_id) {
        POST_DATA.put("penjadwalan_id", penjadwalan_id);
    }

    public String execute() {
        return CommonFunction.postData(POST_DATA);
    }
}
