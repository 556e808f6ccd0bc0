/*
 * Builds a request whose URL ends in a fresh random number for each instance, and parses the reply
 * body into a JSONObject with the client's shared parser. The constructor sets the URL, body data
 * and method before use. parseStream turns parse failures into IOException, so callers handle a
 * single failure type.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class JsonResponseReader extends BaseRequest<JSONObject> {

    // Masked string table, unmasked once at class load.
    private static final String[] STRINGS = {decode(""), decode("")};

    final ApiClient apiClient;

    public JsonResponseReader(ApiClient apiClient, String baseUrl, String data) {
        super(apiClient);
        this.apiClient = apiClient;

        // The int is widened to long before Math.abs, so even Integer.MIN_VALUE gives the
        // non-negative 2147483648 instead of staying negative.
        long instanceRandom = Math.abs((long) apiClient.random.nextInt());
        url = baseUrl + apiClient.pathSuffix + STRINGS[1] + instanceRandom;
        this.data = data;
        requestMethod = STRINGS[0];
    }

    @Override
    public JSONObject parseStream(InputStream inputStream) throws IOException {
        try {
            return apiClient.jsonParser.parse(inputStream);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    /**
     * XORs each char with a key chosen by its position modulo 5, so index 6 uses the second key,
     * 77, and then interns the result.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
