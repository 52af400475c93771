/*
 * Sends an "assignteknisi" request: the constructor seeds the action key, fill_attributes adds the
 * schedule header id and employee id, and execute passes the map to CommonFunction.postData.
 */
package imm.immprogram.com.Lib;

import java.util.HashMap;

public class AssignTeknisiApi {

    protected HashMap<String, String> POST_DATA;

    public AssignTeknisiApi() {
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "assignteknisi");
    }

    public void fill_attributes(String jadwal_header_id, String pegawai_master_id) {
        POST_DATA.put("jadwal_header_id", jadwal_header_id);
        POST_DATA.put("pegawai_master_id", pegawai_master_id);
    }

    public String execute() {
        return CommonFunction.postData(POST_DATA);
    }
}
