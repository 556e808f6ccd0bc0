/*
 * Base for adapters whose values map to three int components; subclasses build a value and split
 * one apart. Null maps to JSONObject.NULL and back.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colour-like values, written to JSON as an array of their components (red, green, blue, ...).
 */
public abstract class ValueConverter<T> extends TypeAdapter<T> {

    protected ValueConverter() {
        // No class is passed up, and both JSON methods are overridden here, so the inherited type
        // checks are not used.
        super(null);
    }

    protected abstract T createValue(int r, int g, int b);

    protected abstract int[] toRgbArray(T value);

    public abstract Class<T> getValueType();

    @Override
    public Object toJson(T value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        JSONArray json = new JSONArray();
        for (int component : toRgbArray(value)) {
            json.put(component);
        }
        return json;
    }

    @Override
    public T fromJson(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        JSONArray rgb = (JSONArray) json;
        // Only the first three entries are read. Input that is not a JSONArray throws
        // ClassCastException, and fewer than three entries make getInt throw a JSONException.
        return createValue(rgb.getInt(0), rgb.getInt(1), rgb.getInt(2));
    }
}
