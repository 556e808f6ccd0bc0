/*
 * Parses and serializes a versioned container config element. parse reads the key list, the
 * version and the path updates from JSON. toJson writes them back under the same field names,
 * together with the element type 3.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Type-3 config element: a versioned container of visual updates for some keys
public class ContainerElement extends ParsedElement {
    private final int version;
    private final List<String> keys;
    private final List<PathUpdate> entries;

    /**
     * The lists are wrapped in unmodifiable views rather than copied, so callers of the getters
     * cannot change them through the returned lists.
     */
    private ContainerElement(int version, List<String> keys, List<PathUpdate> entries) {
        this.version = version;
        this.keys = Collections.unmodifiableList(keys);
        this.entries = Collections.unmodifiableList(entries);
    }

    /**
     * A missing or null keys array gives an empty key list, but a missing version makes getInt
     * throw JSONException out of parse.
     */
    public static ContainerElement parse(JSONObject json, SessionManager session) throws JSONException {
        final List<String> keys = new ArrayList<String>();
        final JSONArray keysJson = json.optJSONArray("keys");
        // The null check sits in the loop condition, so an absent array simply runs zero times.
        for (int i = 0; keysJson != null && i < keysJson.length(); i++) {
            keys.add(keysJson.getString(i));
        }
        return new ContainerElement(json.getInt("version"), keys, PathUpdate.listFromJson(json.optJSONArray("updates"), session));
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public List<PathUpdate> getEntries() {
        return entries;
    }

    @Override
    public List<String> getKeys() {
        return keys;
    }

    @Override
    protected JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            // The value 3 under the type key marks this element kind, matching the type-3
            // container that parse reads.
            json.put(typeKey(), 3);
            json.put("version", version);
            json.put("keys", new JSONArray(keys));
            final JSONArray updates = new JSONArray();
            for (PathUpdate update : entries) {
                updates.put(update.serialize());
            }
            json.put("updates", updates);
            return json;
        } catch (JSONException e) {
            throw new ConfigException(e.getMessage());
        }
    }
}
