/*
 * Makes one blocking form POST per call with HttpURLConnection and returns the body as text.
 * Failures never throw; they come back as the fixed failure text, so callers must compare against
 * that text to tell a failure from a reply. On Android's main thread the network access throws,
 * the catch handles it, and the call returns the failure text.
 */
package com.bramelio.plugin.utils;

import com.bramelio.plugin.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpClient {
    /**
     * In milliseconds; it applies separately to connecting and to each wait for data while
     * reading.
     */
    private static final int TIMEOUT = 30000;

    /**
     * POSTs data (UTF-8) to url and returns the response body, or "中小开发者HTTPS服务通讯失败" when the
     * exchange fails or the status is not 200.
     */
    public static String post(String url, String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset in the Content-Type header; a null
            // data throws and ends in the failure text.
            out.write(data.getBytes("UTF-8"));
            out.flush();
            out.close();
            // Any status other than 200, other 2xx codes included, counts as failure, and the
            // error body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("HTTP " + connection.getResponseCode() + " " + url);
                return "中小开发者HTTPS服务通讯失败";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Read in 4 KB chunks until the end of the stream. body.toString then decodes
            // everything at once, so a multi-byte character split across two chunks stays intact.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Logger.error(e.toString());
            return "中小开发者HTTPS服务通讯失败";
        } finally {
            if (connection != null) {
                // The finally block runs on every path, including both early returns and the
                // catch.
                connection.disconnect();
            }
        }
    }
}
