/*
 * Requests the "listtaskteknisi" list for one employee id; without a prior fill_attributes call
 * the request carries the action key alone.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class ListTaskTeknisiApi {

    protected HashMap<String, String> POST_DATA;

    public ListTaskTeknisiApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "listtaskteknisi");
    }

    public void fill_attributes(String pegawai_master_id) {
        POST_DATA.put("pegawai_master_id", pegawai_master_id);
    }

    public String execute() {
        return CommonFunction.postData(POST_DATA);
    }
}
