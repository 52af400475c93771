/*
 * Sends the "login" action with a username and password placed in the same map, and returns
 * whatever CommonFunction.postData gives back as a string.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class LoginApi {

    protected HashMap<String, String> POST_DATA;

    public LoginApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "login");
    }

    public void fill_attributes(String username, String password) {
        POST_DATA.put("username", username);
        POST_DATA.put("password", password);
    }

    public String executeLogin() {
        return CommonFunction.postData(POST_DATA);
    }
}
