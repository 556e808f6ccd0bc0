/*
 * Wraps each object of a JSON array as a rule entry and turns a list of entries back into a JSON
 * array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The rule a trigger contributes to the state, kept as its JSON. */
public class RuleEntry {
    private final JSONObject json;

    private RuleEntry(JSONObject json) {
        this.json = json;
    }

    public static List<RuleEntry> fromJsonArray(JSONArray array) throws JSONException {
        List<RuleEntry> entries = new ArrayList<RuleEntry>();
        // getJSONObject throws JSONException when an element is not an object, so one bad element
        // fails the whole list.
        for (int i = 0; i < array.length(); i++) {
            entries.add(new RuleEntry(array.getJSONObject(i)));
        }
        return entries;
    }

    public static JSONArray toJsonArray(List<RuleEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (RuleEntry entry : entries) {
            // Each entry is written as a fresh object parsed from its text, so changes to the
            // returned array do not reach the stored JSON.
            array.put(new JSONObject(entry.json.toString()));
        }
        return array;
    }
}
