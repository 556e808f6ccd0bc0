/*
 * Base for HTTP calls in which a subclass fills in url and, optionally, body data and method, then
 * calls execute. execute opens the connection, sends the body as UTF-8, checks for a 2xx status
 * and hands the response stream to parseStream. The finally block disconnects in every case,
 * including when sending, the status check or parsing throws.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// An HTTP request whose answer is parsed by the subclass.
abstract class BaseRequest<T> {
    protected final ApiClient client;
    protected String url;
    protected String data;
    protected String requestMethod;

    BaseRequest(ApiClient client) {
        this.client = client;
    }

    public abstract T parseStream(InputStream inputStream) throws IOException;

    // Sends the request (the body, if any) and parses a 2xx answer.
    T execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // With a null or empty method, the connection keeps its default request method.
            if (requestMethod != null && !requestMethod.isEmpty()) {
                connection.setRequestMethod(requestMethod);
            }
            if (data != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For example, 204 passes and is parsed, while 304 or 404 throws an IOException with
            // the text "HTTP 404".
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return parseStream(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
