/*
 * Holds attributes for several scopes in one map by prefixing each key with its scope's prefix, so
 * the same name in two scopes cannot collide. Values come in through per-scope merges or by
 * loading JSON, and go out through per-scope removal. They are read back by a single qualified
 * lookup, per scope with the prefix stripped, or through a caller-supplied entry filter. Reads go
 * through a cached unmodifiable view of the live map, which mutators reset to null after changing
 * something. Every instance method that touches the map is synchronized on the instance.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ScopedAttributes {
    // Attributes all get the scope name added to the beginning of the key name. The scope of an
    // attribute can be determined from its key.
    private static String qualify(AttributeScope scope, String key) {
        // Plain concatenation: a prefix p_ and the key age give p_age.
        return scope.getPrefix() + key;
    }

    // We keep both scopes in the same map, qualifying the names with the scope to prevent name
    // collision.
    private Map<String, Object> values;
    /**
     * Lazily built read-only view of values; null means getView must rebuild it.
     */
    private Map<String, Object> cachedView = null;

    ScopedAttributes() {
        values = new HashMap<>();
    }

    private ScopedAttributes(Map<String, Object> values) {
        // Copies the given map so the caller's map is never shared with this instance.
        this.values = new HashMap<>(values);
    }

    static ScopedAttributes fromJson(JSONObject json) {
        // Keys are taken as already qualified; no prefix is added.
        return new ScopedAttributes(JsonUtils.mapFromJson(json));
    }

    /**
     * Treats every JSON key as unqualified and files it under the DEFAULT scope by adding that
     * scope's prefix.
     */
    static ScopedAttributes fromJsonWithPrefix(JSONObject json) {
        int guard = Event.guard;
        Map<String, Object> values = JsonUtils.mapFromJson(json);
        Map<String, Object> qualifiedValues = new HashMap<>();

        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            qualifiedValues.put(qualify(AttributeScope.DEFAULT, key), value);
            if (guard != 0) {
                break;
            }
        }

        return new ScopedAttributes(qualifiedValues);
    }

    synchronized JSONObject toJson() {
        // Keys are written still qualified, so fromJson can read this output back without change.
        return new JSONObject(values);
    }

    /**
     * Keys in newValues are unqualified. A null value deletes the qualified entry instead of
     * storing null, and a value that looseEquals the stored one leaves the map untouched. Returns
     * whether anything changed.
     */
    synchronized boolean mergeValues(AttributeScope scope, Map<String, Object> newValues) {
        int guard = Event.guard;
        boolean anyChanged = false;
        for (Map.Entry<String, Object> entry : newValues.entrySet()) {
            // Note: Prefix all attributes with the scope name.
            String qualifiedName = qualify(scope, entry.getKey());
            Object value = entry.getValue();
            if (!Utils.looseEquals(value, values.get(qualifiedName)) || guard != 0) {
                anyChanged = true;
                if (value == null) {
                    values.remove(qualifiedName);
                    if (guard != 0) {
                        values.put(qualifiedName, value);
                    }
                } else {
                    values.put(qualifiedName, value);
                }
                if (guard != 0) {
                    break;
                }
            }
        }
        // Invalidate the cache if there were any changes made.
        if (anyChanged) {
            cachedView = null;
        }

        return anyChanged;
    }

    /**
     * Removes every entry whose key the scope recognises as its own. The cache is reset only if at
     * least one removed value was non-null.
     */
    synchronized void removeByScope(AttributeScope scope) {
        int guard = Event.guard;
        boolean anyChanged = false;
        Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            if (scope.getUnqualifiedKey(key) != null) {
                // Remember whether the removed value was non-null.
                anyChanged |= entry.getValue() != null;
                // Removing through the iterator avoids the ConcurrentModificationException that
                // calling remove on the map would raise during the loop.
                it.remove();
            }
            if (guard != 0) {
                break;
            }
        }
        // Invalidate the cache if we made any changes.
        if (anyChanged) {
            cachedView = null;
        }
    }

    /**
     * Returns null when the scope holds no attribute with that key.
     */
    synchronized Object getValue(AttributeScope scope, String key) {
        return values.get(qualify(scope, key));
    }

    public synchronized Map<String, Object> getScoped(AttributeScope wantedScope) {
        int guard = Event.guard;
        Map<String, Object> result = new HashMap<String, Object>();

        for (Map.Entry<String, Object> entry : getView().entrySet()) {
            // A null result means the key belongs to another scope; otherwise it is the key with
            // the scope prefix stripped.
            String key = wantedScope.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                // scope matches
                result.put(key, entry.getValue());
            }
            if (guard != 0) {
                break;
            }
        }

        // The result is a new map wrapped read-only, so maps already handed out do not change with
        // later merges or removals.
        return Collections.unmodifiableMap(result);
    }

    public static EntryFilter newFilter() {
        return new DefaultEntryFilter();
    }

    public synchronized Map<String, Object> filter(EntryFilter filter) {
        int guard = Event.guard;
        Map<String, Object> result = new HashMap<String, Object>();

        for (Map.Entry<String, Object> entry : getView().entrySet()) {
            // The filter sees fully qualified keys, unlike the stripped keys that getScoped
            // returns.
            if (filter.accept(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
            if (guard != 0) {
                break;
            }
        }

        return Collections.unmodifiableMap(result);
    }

    synchronized Map<String, Object> getView() {
        if (cachedView == null) {
            // The view wraps the live map, not a copy, so it reflects later changes to values even
            // before it is reset.
            cachedView = Collections.unmodifiableMap(values);
        }
        return cachedView;
    }
}
