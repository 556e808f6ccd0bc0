package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Base of the config entries (looked up by key in the store) and the static helpers that build their keys.
public abstract class StoreEntry {
    // opaque flow flag (0 in normal flow)
    public static int state;

    private static final char SEPARATOR = ':';
    private static final String TYPE_KEY = "type";
    private static final String KIND_KEY = "kind";

    private final String type;
    private final boolean isApptimizeTest;
    private final EntryCategory category;
    private final EntrySource source;
    protected String qualifier;
    protected Object value;

    protected StoreEntry(String type, boolean isApptimizeTest, EntryCategory category, EntrySource source) {
        this.type = type;
        this.isApptimizeTest = isApptimizeTest;
        this.category = category;
        this.source = source;
    }

    protected StoreEntry(EntryCategory category, EntrySource source) {
        this(null, false, category, source);
    }

    // the kind of entry (variable, test, event ...)
    public abstract String getTypeName();

    // the value type of the entry
    public String getType() {
        return type;
    }

    // the store key of the entry
    public String getName() {
        return buildName(getTypeName(), null, qualifier);
    }

    // the entry takes the caller's default value instead of a value of its own
    public boolean usesDefault() {
        return source == EntrySource.DEFAULT;
    }

    public Object getValue() {
        return value;
    }

    protected void applyJson(JSONObject json) throws JSONException {
        json.put(KIND_KEY, getTypeName());
        json.putOpt(TYPE_KEY, type);
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        applyJson(json);
        return json;
    }

    // adds the item values this entry carries
    public void collectItems(List<ItemValue> items) {
    }

    // the entry stored under a rich value's JSON (see StateSyncManager)
    public static Object decode(JSONObject json, SessionManager sessionManager) throws JSONException {
        return new ConfigValue(json, sessionManager);
    }

    // key of an entry: kind, name, then the optional qualifier
    public static String buildName(String kind, String name, String qualifier) {
        StringBuilder sb = new StringBuilder();
        sb.append(kind);
        if (name != null) {
            sb.append(SEPARATOR).append(name);
        }
        if (qualifier != null) {
            sb.append(SEPARATOR).append(qualifier);
        }
        return sb.toString();
    }

    public static String combine(String kind, String qualifier, String name) {
        return buildName(kind, name, qualifier);
    }

    // a key as written to the log: hashed, so names do not show
    public static String hash(String key) {
        return key == null ? null : Integer.toHexString(key.hashCode());
    }
}
