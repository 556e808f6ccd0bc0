/*
 * Store entry base that adds an identifier: getName combines the subclass type name, the
 * identifier and a qualifier, and applyJson writes the parent's fields before adding the
 * identifier under a fixed key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NamedEntry extends StoreEntry {

    protected final String identifier;

    public NamedEntry(String type, String identifier, boolean isApptimizeTest, EntryCategory s, EntrySource r) {
        super(type, isApptimizeTest, s, r);
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getName() {
        return buildName(getTypeName(), identifier, qualifier);
    }

    @Override
    protected void applyJson(JSONObject json) throws JSONException {
        super.applyJson(json);
        json.put(idKey, identifier);
    }

    private static final String idKey = "";
}
