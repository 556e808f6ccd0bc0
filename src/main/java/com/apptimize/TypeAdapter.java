/*
 * Converts property values of one class to JSON and back. The base form passes values through,
 * turning character sequences into strings. When reading, it narrows JSON numbers to the requested
 * boxed numeric class, stringifies input for String or CharSequence, and then checks the result
 * against the class. forConverter instead hands both directions to a BidirectionalConverter, using
 * its source type as the class.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Converts a property value to its JSON form and back.
 */
public class TypeAdapter<V> {
    private final Class<V> type;

    protected TypeAdapter(Class<V> type) {
        this.type = type;
    }

    public static <V> TypeAdapter<V> forType(Class<V> type) {
        return new TypeAdapter<V>(type);
    }

    /** A JSON value is the converter's target, the property value its source. */
    public static <V, T> TypeAdapter<V> forConverter(final BidirectionalConverter<V, T> converter) {
        return new TypeAdapter<V>(converter.getSourceType()) {
            @Override
            public Object toJson(V value) {
                return converter.convert(value);
            }

            @Override
            public V fromJson(Object json) {
                return converter.reverse((T) json);
            }
        };
    }

    public Object toJson(V value) {
        return value instanceof CharSequence ? value.toString() : value;
    }

    public V fromJson(Object json) throws JSONException {
        // Example: reading 3.7 as Integer gives 3 through intValue. Reading the string "x" as
        // Integer fails the instance check below.
        Object value = json;
        if (json instanceof Number) {
            Number number = (Number) json;
            if (type == Integer.class) {
                value = number.intValue();
            } else if (type == Float.class) {
                value = number.floatValue();
            } else if (type == Double.class) {
                value = number.doubleValue();
            } else if (type == Long.class) {
                value = number.longValue();
            }
        } else if (json != null && (type == String.class || type == CharSequence.class)) {
            value = json.toString();
        }
        // Null passes through and comes back as null. Any other value not of the target class
        // throws a JSONException carrying the input's text.
        if (value != null && !type.isInstance(value)) {
            throw new JSONException(String.valueOf(json));
        }
        return type.cast(value);
    }
}
