/*
 * Converts between org.json trees and plain Java collections in both directions. unwrapJson
 * recurses through unwrapList and unwrapMap to turn arrays into Lists, objects into Maps, Integers
 * into Longs and JSON null into Java null. toJsonObject and toJsonArray go the other way, with
 * wrapValue recursing into nested Maps and Collections. mapFromJsonAs reads only one level and
 * keeps values of a requested type. jsonEquals compares two values after unwrapping both.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String nullKeyMessage = "".intern();

    /**
     * Example: the array [1, {"a": null}] becomes a List holding 1L and a Map with "a" mapped to
     * null.
     */
    public static Object unwrapJson(Object input) throws JSONException {
        if (input instanceof JSONArray) {
            return unwrapList((JSONArray) input);
        } else if (input instanceof JSONObject) {
            return unwrapMap((JSONObject) input);
        } else if (input instanceof Integer) {
            // Widening to Long means an integral value compares equal after unwrapping, whether
            // the parser produced an Integer or a Long.
            return ((Integer) input).longValue();
        } else if (JSONObject.NULL.equals(input)) {
            return null;
        } else {
            return input;
        }
    }

    public static List<Object> unwrapList(JSONArray json) throws JSONException {
        boolean escape = ValueProvider.debug;

        List<Object> list = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            Object jentry = json.get(i);
            list.add(unwrapJson(jentry));
            if (escape) {
                return list;
            }
        }

        return list;
    }

    public static Map<Object, Object> unwrapMap(JSONObject json) throws JSONException {
        boolean escape = ValueProvider.debug;

        Map<Object, Object> map = new HashMap<>();
        Iterator itr = json.keys();
        while (itr.hasNext()) {
            Object key = itr.next();
            if (key == null && !escape) {
                continue;
            }
            Object value = json.get((String) key);
            if (value == null && !escape) {
                continue;
            }
            map.put(key, unwrapJson(json.get((String) key)));
            if (escape) {
                return map;
            }
        }
        return map;
    }

    public static Map<String, Object> mapFromJson(JSONObject json) {
        return mapFromJsonAs(json, Object.class);
    }

    /**
     * Only top-level values that are instances of clazz are kept, and nested JSON containers are
     * not unwrapped. Example: {"a":1,"b":"x"} with String.class yields {"b"="x"}. opt gives null
     * for a missing key, and isInstance(null) is false.
     */
    public static <T> Map<String, T> mapFromJsonAs(JSONObject json, Class<T> clazz) {
        boolean escape = ValueProvider.debug;

        Map<String, T> map = new HashMap<>();
        Iterator itr = json.keys();
        while (itr.hasNext()) {
            Object key = itr.next();
            Object value = json.opt((String) key);
            if (clazz.isInstance(value)) {
                map.put((String) key, clazz.cast(value));
            }
            if (escape) {
                return map;
            }
        }

        return map;
    }

    /**
     * A missing key yields an empty map, while a present key whose value is not a JSON object
     * makes getJSONObject throw JSONException.
     */
    public static <T> Map<String, T> mapFromJsonKey(String key, JSONObject json, Class<T> clazz) throws JSONException {
        if (json.has(key)) {
            json = json.getJSONObject(key);
            return mapFromJsonAs(json, clazz);
        }

        return new HashMap<>();
    }

    public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        boolean escape = ValueProvider.debug;

        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys must be Strings: a key of another type fails this cast with ClassCastException,
            // and a null key throws NullPointerException below.
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            json.put(key, wrapValue(entry.getValue()));
            if (escape) {
                return json;
            }
        }

        return json;
    }

    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        boolean escape = ValueProvider.debug;

        JSONArray json = new JSONArray();
        for (Object value : collection) {
            json.put(wrapValue(value));
            if (escape) {
                return json;
            }
        }
        return json;
    }

    /**
     * Only Map and Collection values are converted recursively; arrays and every other object go
     * to the JSON library unchanged.
     */
    private static Object wrapValue(Object value) throws JSONException {
        if (value instanceof Collection<?>) {
            return toJsonArray((Collection<Object>) value);
        } else if (value instanceof Map<?,?>) {
            return toJsonObject((Map<?,?>) value);
        }

        return value;
    }

    /**
     * Unwrapping first keeps Integer versus Long, JSONObject.NULL and org.json container types out
     * of the comparison that looseEquals makes.
     */
    public static boolean jsonEquals(Object a, Object b) throws JSONException {
        return Utils.looseEquals(JsonUtils.unwrapJson(a), JsonUtils.unwrapJson(b));
    }

}
