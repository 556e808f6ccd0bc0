/*
 * Immutable configuration record of attribute items and two strings: fromJson reads all three by
 * fixed keys, and toJson wraps the record in a ConfigPayloadJson.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload {

    public final List<AttributeItem> variants;

    public final String label;

    public final String value;

    private ConfigPayload(List<AttributeItem> variants, String label, String value) {
        // The list is a read-only view, so callers cannot change it through this field, but later
        // changes to the list that was passed in still show through.
        this.variants = Collections.unmodifiableList(variants);
        this.label = label;
        this.value = value;
    }

    public static ConfigPayload fromJson(JSONObject json) throws JSONException {
        return new ConfigPayload(
                AttributeItem.fromJsonArray(json.getJSONArray(keys[0])),
                json.getString(keys[1]),
                json.getString(keys[2]));
    }

    public JSONObject toJson() throws JSONException {
        return new ConfigPayloadJson(this);
    }

    private static final String[] keys = new String[]{
        "", "", ""
    };

}
