/*
 * Performs one blocking HTTP POST per call and returns the reply body as a string; no exception
 * escapes to the caller.
 */
package com.example.com.yhscan.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpPostUtils {

    /**
     * POSTs the body as UTF-8 with the given request headers and returns the reply's body, or ""
     * on any failure (no answer or a status other than 200).
     */
    public static String submitPostData(String strUrl, String body, Map<String, String> propertyMap) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10 * 1000);
            // The connection gets up to 10 s to connect and 30 s between reads. A timeout throws
            // and yields "".
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            for (Map.Entry<String, String> property : propertyMap.entrySet()) {
                conn.setRequestProperty(property.getKey(), property.getValue());
            }
            // Opening the output stream sends the request headers, so every property must be set
            // before this line.
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the reply. Any status other than 200 returns "" without
            // reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            in.close();
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two reads is not garbled.
            return new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
