package com.gardatro.sdk.api;

import android.os.Bundle;

import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.model.Response;
import com.gardatro.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A form POST (UTF-8, application/x-www-form-urlencoded) of a Bundle's values over
 * HttpURLConnection. A request that fails (no connection, timeout, HTTP error) gives an empty
 * body, which ResponseParser reports as -990001.
 */
public class HttpRequest {
    private static final int TIMEOUT = 15000;

    /**
     * Posts on a new background thread and hands the response to callback.onResponse on that
     * thread; callers move to the main thread themselves.
     */
    public void send(final String url, final Bundle params, final SdkCallbacks.ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = request(url, params);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }).start();
    }

    /**
     * Posts on the calling thread and returns when the response is read. Not for the main thread.
     */
    public Response request(String url, Bundle params) {
        HttpURLConnection connection = null;
        try {
            byte[] form = encode(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            String data = body.toString("UTF-8");
            Logger.logInfo(url + " <- " + data);
            return new Response(data);
        } catch (Exception e) {
            Logger.logError(url + " failed: " + e);
            return new Response("");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Bundle params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
