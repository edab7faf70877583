// Stand-in for xUtils 2 RequestParams: headers, a body entity, text and file parts, written onto an HttpURLConnection.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final String charset;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String key, String value) {
        bodyParams.put(key, value);
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }

    /**
     * Sets the headers and writes the body: a body entity as is (it takes precedence, as in xUtils,
     * so parameters and files are then left out), else multipart/form-data with the text
     * parameters, then one part per file.
     */
    public void writeTo(HttpURLConnection conn) throws IOException {
        for (String[] header : headers) {
            conn.setRequestProperty(header[0], header[1]);
        }
        byte[] body = null;
        if (bodyEntity != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bodyEntity.writeTo(bos);
            body = bos.toByteArray();
        }
        if (body != null) {
            // JSON is set whatever the entity's own content type, which xUtils would send instead.
            conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            write(conn, body);
            return;
        }
        // With no file parts, text body parameters are not sent at all, unlike xUtils, which then
        // sends them as a URL-encoded form.
        if (fileParams.isEmpty()) {
            return;
        }
        String boundary = "----xutils" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
            out.write(entry.getValue().getBytes(charset));
            out.write("\r\n".getBytes(charset));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            File file = entry.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(charset));
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        write(conn, out.toByteArray());
    }

    private static void write(HttpURLConnection conn, byte[] bytes) throws IOException {
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream os = conn.getOutputStream();
        os.write(bytes);
        os.close();
    }
}
