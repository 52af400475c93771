/*
 * Asks the server, through the "checkdevice" action, about a device registration made of regid,
 * device, os and username; the instance-id test polls it until the reply reports "same".
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class CheckDeviceApi {

    protected HashMap<String, String> POST_DATA;

    public CheckDeviceApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "checkdevice");
    }

    public void fill_attributes(String regid, String device, String os, String username) {
        POST_DATA.put("regid", regid);
        POST_DATA.put("device", device);
        POST_DATA.put("os", os);
        POST_DATA.put("username", username);
    }

    public String executeCheckDevice() {
        return CommonFunction.postData(POST_DATA);
    }
}
