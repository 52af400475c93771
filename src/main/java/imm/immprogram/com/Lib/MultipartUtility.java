/*
 * Collects multipart/form-data parts in an in-memory buffer and hands the whole body, with its
 * boundary in the content type, to CommonFunction.post when finish is called. Parts appear in the
 * order of the add calls, and finish must come last.
 */
package imm.immprogram.com.Lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a multipart/form-data body part by part and POSTs it on finish().
 */
public class MultipartUtility {

    private final String requestURL;
    private final String charset;
    /**
     * Made of "----imm" and the millisecond clock at construction, so each instance has its own
     * delimiter.
     */
    private final String boundary = "----imm" + System.currentTimeMillis();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUtility(String requestURL, String charset) {
        this.requestURL = requestURL;
        this.charset = charset;
    }

    private void writePartHeader(String disposition, String contentType) throws IOException {
        String header = "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n";
        if (contentType != null) {
            header += "Content-Type: " + contentType + "\r\n";
        }
        // The extra CRLF leaves the blank line that ends a part's headers; for addFormField("a",
        // "b") the body gains the "--" boundary line, a disposition line with name="a", an empty
        // line, then "b".
        body.write((header + "\r\n").getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        writePartHeader("name=\"" + name + "\"", null);
        body.write((value + "\r\n").getBytes(charset));
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        writePartHeader("name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"",
                "application/octet-stream");
        InputStream in = new FileInputStream(uploadFile);
        CommonFunction.copy(in, body);
        in.close();
        body.write("\r\n".getBytes(charset));
    }

    /**
     * Sends the parts and returns the server's response body.
     */
    public String finish() throws IOException {
        // The closing delimiter has two trailing dashes; any part added after this would land past
        // the end of the body.
        body.write(("--" + boundary + "--\r\n").getBytes(charset));
        return CommonFunction.post(requestURL, "multipart/form-data; boundary=" + boundary,
                body.toByteArray());
    }
}
