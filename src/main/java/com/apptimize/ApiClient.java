/*
 * Holds a Random, a path suffix and a JsonParser for requests to share; the parser turns a whole
 * response body into a JSONObject.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

// Settings shared by the SDK's HTTP requests.
class ApiClient {
    final Random random = new Random();
    final String pathSuffix;
    final JsonParser jsonParser = new JsonParser();

    ApiClient(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    static class JsonParser {
        JSONObject parse(InputStream in) throws JsonParseException, IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Buffers the stream to its end in 4096-byte chunks; an IOException from read
            // propagates, and the stream is not closed here.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            try {
                return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // An empty body decodes to "", which fails to parse and so surfaces as
                // JsonParseException, not JSONException.
                throw new JsonParseException(e);
            }
        }
    }
}
