/*
 * Sends a "deletedevice" request keyed only by username; fill_attributes adds that key to the map
 * that execute passes to CommonFunction.postData.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class DeleteDeviceApi {

    protected HashMap<String, String> POST_DATA;

    public DeleteDeviceApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "deletedevice");
    }

    public void fill_attributes(String username) {
        POST_DATA.put("username", username);
    }

    public String execute() {
        return CommonFunction.postData(POST_DATA);
    }
}
