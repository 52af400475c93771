/*
 * Sends the "updatedevice" action with the same four keys as CheckDeviceApi (regid, device, os,
 * username); executeUpdateDevice posts them together with the action through
 * CommonFunction.postData.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class UpdatedeviceApi {

    protected HashMap<String, String> POST_DATA;

    public UpdatedeviceApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "updatedevice");
    }

    public void fill_attributes(String regid, String device, String os, String username) {
        POST_DATA.put("regid", regid);
        POST_DATA.put("device", device);
        POST_DATA.put("os", os);
        POST_DATA.put("username", username);
    }

    public String executeUpdateDevice() {
        return CommonFunction.postData(POST_DATA);
    }
}
