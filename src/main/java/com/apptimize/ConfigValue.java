package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Store entry the state resolves from the config: a variable (type, name) and the value it takes (null: the caller's default). */
public class ConfigValue extends NamedEntry {
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    public ConfigValue(String type, String name, Object value) {
        super(type, name, false, EntryCategory.CONFIG, EntrySource.DEFAULT);
        this.value = value;
    }

    // rebuilt from getJson() (the entry stored or mirrored from another process)
    public ConfigValue(JSONObject json, SessionManager session) throws JSONException {
        this(json.optString(TYPE, null), json.getString(NAME), typed(json.optString(TYPE, null), JsonUtils.unwrapJson(json.opt(VALUE))));
    }

    // a number read from JSON takes the entry's own type (booleans and strings come back as they are)
    static Object typed(String type, Object value) {
        if (value instanceof Number && ApptimizeVar.INTEGER.equals(type)) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number && ApptimizeVar.DOUBLE.equals(type)) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    @Override
    public String getTypeName() {
        return getType();
    }

    @Override
    public boolean usesDefault() {
        return value == null;
    }

    @Override
    protected void applyJson(JSONObject json) throws JSONException {
        super.applyJson(json);
        json.put(NAME, identifier);
        json.putOpt(VALUE, value);
    }
}
