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
            response = post(App.api_url, "application/x-www-form-urlencoded; charset=UTF-8",
                    form.toString().getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * POSTs the body with its content type and returns the reply body; MultipartUtility sends
     * through here too.
     */
    static String post(String requestURL, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        copy(in, reply);
        in.close();
        connection.disconnect();
        return reply.toString("UTF-8");
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
