/*
 * Builds a JSON object that the constructor fills with seven fixed integer entries, with keys from
 * a masked string table. One entry follows SdkRuntime.isFeatureEnabled() and the other six are
 * constants. The ConfigBuilder is only stored.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigJson extends JSONObject {
    final ConfigBuilder builder;

    ConfigJson(ConfigBuilder settings) throws JSONException {
        super();
        this.builder = settings;
        put(configKeys[0], 4);
        // The feature state is written as 1 or 0, not as a JSON boolean.
        put(configKeys[2], SdkRuntime.isFeatureEnabled() ? 1 : 0);
        put(configKeys[1], 2);
        put(configKeys[6], 1);
        put(configKeys[3], 1);
        put(configKeys[4], 2);
        put(configKeys[5], 1);
    }

    /**
     * Filled when the class loads, before any constructor can read it, by decoding this array in
     * place.
     */
    private static final String[] configKeys = decode(new String[] { "", "", "", "", "", "", "" });

    // Decodes the XOR-masked string table.
    private static String[] decode(String[] encoded) {
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // Each character is XORed with one of five masks picked by its position modulo 5,
                // so position 7 uses 7 % 5 = 2 and mask 85. Running decode twice gives back the
                // input.
                switch (position % 5) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            // The input array is overwritten and returned, and each entry is interned.
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }
}
