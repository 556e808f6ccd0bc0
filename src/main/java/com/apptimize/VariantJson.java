/*
 * JSON object describing one variant. The constructor stores its inputs and writes three fields
 * under masked key names: the variant id, the variant's description, and its resolved value, each
 * for the given filter state.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariantJson extends JSONObject {
    private static final String[] keyNames = {decode(""), decode(""), decode("")};
    final Long variantId;
    final VariantRecord variant;
    final FilterState state;
    final SyncClient syncClient;

    // Stored strings are XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ maskAt(i));
        }
        return new String(chars).intern();
    }

    private static int maskAt(int index) {
        switch (index % 5) {
            case 0:
                return 49;
            case 1:
                return 1;
            case 2:
                return 80;
            case 3:
                return 19;
            default:
                return 105;
        }
    }

    VariantJson(SyncClient syncClient, Long variantId, VariantRecord variant, FilterState state) throws JSONException {
        this.syncClient = syncClient;
        this.variantId = variantId;
        this.variant = variant;
        this.state = state;
        // Unboxing with longValue throws NullPointerException when variantId is null, so callers
        // must pass a non-null id.
        put(keyNames[1], variantId.longValue());
        put(keyNames[2], variant.describe(state));
        // The description and the resolved value use the same state object, so both fields reflect
        // one filter state.
        put(keyNames[0], variant.resolve(state));
    }
}
