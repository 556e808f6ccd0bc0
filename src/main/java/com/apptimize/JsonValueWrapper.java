/*
 * Holds one string and serialises it as a two-entry JSON object: a fixed tag under the first key
 * and the value under the second. The keys and the tag come from a masked string table. The
 * constructor is private, so only code inside this class can create instances.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonValueWrapper extends JsonBase {
    private String value;

    private JsonValueWrapper(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // The tag is the third table entry, so every object carries the same tag whatever its
        // value.
        object.put(keys[0], keys[2]);
        // Under org.json, putting a null value removes the mapping, so a null value leaves this
        // key absent.
        object.put(keys[1], this.value);
        return object;
    }

    public String getValue() {
        return value;
    }

    private static final String[] keys = decode(new String[] { "", "", "" });

    // Decodes the XOR-masked string table.
    private static String[] decode(String[] encoded) {
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // The masks repeat every five characters: position 3 uses mask 2, and position 8
                // (8 % 5 = 3) uses mask 2 again.
                switch (position % 5) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }
}
