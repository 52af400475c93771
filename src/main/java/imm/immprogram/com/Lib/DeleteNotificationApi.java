/*
 * Sends a "deletenotification" request for one notification id; the map keeps the action key from
 * construction, so one instance can be refilled and executed again.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class DeleteNotificationApi {

    protected HashMap<String, String> POST_DATA;

    public DeleteNotificationApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "deletenotification");
    }

    public void fill_attributes(String notification_id) {
        POST_DATA.put("notification_id", notification_id);
    }

    public String execute() {
        return CommonFunction.postData(POST_DATA);
    }
}
