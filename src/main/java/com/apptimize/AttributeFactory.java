/*
 * Rebuilds a StateSnapshot from a key/value store by parsing each String value as JSON. The entry
 * under StateCursor.RECORD_KEY becomes the MetaMetaData record, and every other entry is decoded
 * by StoreEntry into a ConfigValue keyed by its own name.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Rebuilds a snapshot from a store's contents: the state record and the entries stored as JSON. */
class AttributeFactory {
    static StateSnapshot build(Map<String, ?> stored, SessionManager config) {
        MetaMetaData record = null;
        Map<String, ConfigValue> configs = new HashMap<String, ConfigValue>();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            // Values that are not Strings cannot hold JSON text, so they are passed over.
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            // A value that fails to parse as JSON ends in the catch and is skipped; two entries
            // decoding to the same name keep whichever the map iterates last.
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                if (StateCursor.RECORD_KEY.equals(entry.getKey())) {
                    record = MetaMetaData.fromJson(json, config);
                } else {
                    ConfigValue value = (ConfigValue) StoreEntry.decode(json, config);
                    configs.put(value.getName(), value);
                }
            } catch (JSONException e) {
                // not a stored entry
            }
        }
        // The record stays null when no entry has the record key, and the other five parts of the
        // snapshot are left null here.
        return new StateSnapshot(record, configs, null, null, null, null, null);
    }
}
