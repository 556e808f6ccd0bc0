/*
 * Converts AttributeItem name/value pairs to and from JSON objects of the form {"name": ...,
 * "value": ...}, either reading a whole array of them or writing one.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A named value of a config payload
public class AttributeItem {
    public final String name;
    public final Object value;

    public AttributeItem(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static List<AttributeItem> fromJsonArray(JSONArray array) throws JSONException {
        final List<AttributeItem> items = new ArrayList<AttributeItem>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject json = array.getJSONObject(i);
            // getString throws JSONException when "name" is missing, while opt returns null for a
            // missing "value", so an item's value may be null.
            items.add(new AttributeItem(json.getString("name"), json.opt("value")));
        }
        return items;
    }

    public JSONObject toJson() throws JSONException {
        // A null value is written as JSONObject.NULL because org.json's put drops the key for a
        // plain null, which would leave no "value" key at all.
        return new JSONObject().put("name", name).put("value", value == null ? JSONObject.NULL : value);
    }
}
