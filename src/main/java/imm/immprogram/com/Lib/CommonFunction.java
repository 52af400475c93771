package imm.immprogram.com.Lib;

import imm.immprogram.com.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP calls shared by the API classes.
 */
public class CommonFunction {

    /**
     * POSTs the fields as a form to App.api_url. Any failure is only printed, and the caller gets
     * an empty string, as UploadImageApi does.
     */
    public static String postData(HashMap<String, String> postData) {
        String response = "";
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : postData.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(App.api_url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            response = readResponse(connection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
