/*
 * Requests the "notificationlog" entries for one username; executeGetNotificationLog plays the
 * part that execute plays in the other request classes.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class NotificationLogApi {

    protected HashMap<String, String> POST_DATA;

    public NotificationLogApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "notificationlog");
    }

    public void fill_attributes(String username) {
        POST_DATA.put("username", username);
    }

    public String executeGetNotificationLog() {
        return CommonFunction.postData(POST_DATA);
    }
}
