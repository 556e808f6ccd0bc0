/*
 * Store entry for a JSON payload, fixed to the CONFIG category and DEFAULT source, with a constant
 * type name and a JSON hook that adds nothing.
 */
package com.apptimize;

import org.json.JSONObject;

public class ConfigEvent extends StoreEntry {

    private final JSONObject payload;

    private ConfigEvent(JSONObject payload) {
        super(EntryCategory.CONFIG, EntrySource.DEFAULT);
        this.payload = payload;
    }

    @Override
    public String getTypeName() {
        return eventName;
    }

    @Override
    protected void applyJson(JSONObject json) {
    }

    private static final String eventName = "";
}
