/*
 * Sends one image file for a schedule entry as a multipart POST with the fields action=uploadtask
 * and penjadwalan_id, and returns the server's reply text; any failure is printed and leaves an
 * empty string.
 */
package imm.immprogram.com.Lib;

import java.io.File;
import java.util.HashMap;

public class UploadImageApi {

    File imageFile;
    protected HashMap<String, String> POST_DATA;
    public UploadImageApi(String penjadwalan_id,File imageFile)
    {
        this.imageFile = imageFile;
        POST_DATA = new HashMap<String, String>();
        POST_DATA.put("action", "uploadtask");
        POST_DATA.put("penjadwalan_id",penjadwalan_id);
    }

    public String execute() {
        String response ="";
        try {
            String charset = "UTF-8";
            String requestURL = "http://app.example/api/api.php";

            MultipartUtility multipart = new MultipartUtility(requestURL, charset);

            multipart.addFormField("action", POST_DATA.get("action").toString());
            // A null penjadwalan_id throws here on toString, so execute returns an empty string
            // before the file is added.
            multipart.addFormField("penjadwalan_id", POST_DATA.get("penjadwalan_id").toString());


            multipart.addFilePart("image",imageFile);
            response = multipart.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
}
