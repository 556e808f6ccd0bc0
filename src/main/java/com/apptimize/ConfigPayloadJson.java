/*
 * Builds the JSON form of a ConfigPayload: a variants array of name/value objects, plus label and
 * value keys.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JSON form of a ConfigPayload
class ConfigPayloadJson extends JSONObject {
    ConfigPayloadJson(ConfigPayload payload) throws JSONException {
        final JSONArray variants = new JSONArray();
        for (AttributeItem item : payload.variants) {
            variants.put(item.toJson());
        }
        put("variants", variants);
        // org.json's put removes the key for a null value, so a null label or value leaves that
        // key out of the object.
        put("label", payload.label);
        put("value", payload.value);
    }
}
