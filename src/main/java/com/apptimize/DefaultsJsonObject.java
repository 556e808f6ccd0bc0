/*
 * Keys and the warning message come from a string table built once in the static initializer. The
 * constructor stores 0, 16, 48 and 80 under four of its five entries, and the remaining entry
 * serves only as the message when a put throws JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// JSON object pre-filled with four fixed integer entries
final class DefaultsJsonObject extends JSONObject {
    /**
     * Index 0 is the warning message; indices 1 to 4 are the keys.
     */
    private static final String[] strings;
    static {
        final String[] encoded = { "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a repeating five-value key
            while (position < chars.length) {
                final int key;
                // Position 6 selects the key for 6 % 5 = 1, which is 42.
                switch (position % 5) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    DefaultsJsonObject() {
        super();
        // Puts run for keys 2, 3, 1 and 4 in that order; a JSONException stops the remaining puts,
        // so the object then holds only the entries added before it.
        try {
            this.put(DefaultsJsonObject.strings[2], 0);
            this.put(DefaultsJsonObject.strings[3], 16);
            this.put(DefaultsJsonObject.strings[1], 48);
            this.put(DefaultsJsonObject.strings[4], 80);
        }
        catch (JSONException e) {
            // The exception is logged and not rethrown, so a JSONException here does not make
            // construction fail.
            Log2.logWarningGatedThrowable(LogTags.TAG, DefaultsJsonObject.strings[0], e);
        }
    }
}
