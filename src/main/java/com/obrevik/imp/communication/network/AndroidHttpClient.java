/*
 * Sends one request with HttpURLConnection and returns the whole response body decoded as UTF-8.
 * Non-null params become a URL-encoded form body sent as POST; null params send no body, so the
 * connection's default GET is used. A status of 400 or above is turned into an Exception naming
 * the status and message, and the finally block disconnects on every path, success or failure.
 */
package com.obrevik.imp.communication.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP for the API tasks: a form POST of the parameters, or a GET when there are none.
 * Socket and unknown-host failures pass through to the caller.
 */
public class AndroidHttpClient {

    private static final String CHARSET = "UTF-8";

    public static String executeHttpRequest(URI uri, Map<String, String> params, int socketTimeout,
                                            int connectionTimeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            // Both are in milliseconds; 0 waits without limit, and a negative value makes
            // HttpURLConnection throw IllegalArgumentException.
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(socketTimeout);
            // An empty map still gives a POST, with an empty body.
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Null values are skipped, so {a=1, b=null, c="x y"} is sent as a=1&c=x+y.
                    if (param.getValue() == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
                            .append(URLEncoder.encode(param.getValue(), CHARSET));
                }
                byte[] body = form.toString().getBytes(CHARSET);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new Exception("HTTP " + status + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            in.close();
            // Decoding only after the whole stream is read keeps a multibyte character intact when
            // it is split across two 4096-byte reads.
            return result.toString(CHARSET);
        } finally {
            connection.disconnect();
        }
    }
}
