/*
 * Maps each key to a PayloadEntry that holds a ViewBinding and an Action list, which are stored
 * and read independently. Every method synchronizes on the store. When weak keys are requested and
 * DebugFlags.mode is zero, the backing map is a WeakHashMap, so an entry disappears once its key
 * is no longer strongly reachable.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PayloadStore<K> {

    public PayloadStore(boolean isKeyWeaklyReachable) {
        if (isKeyWeaklyReachable && DebugFlags.mode == 0) {
            entries = new WeakHashMap<>();
            return;
        }
        entries = new HashMap<>();
    }

    /**
     * Returns null when the key has no entry.
     */
    public synchronized ViewBinding find(K container) {
        PayloadEntry record = entries.get(container);
        if (record != null) {
            return record.getBinding();
        }
        return null;
    }

    public synchronized void put(K container, ViewBinding value) {
        PayloadEntry record = entries.get(container);
        // An existing entry is updated in place, so a list stored earlier with putList stays
        // attached to the key.
        if (record != null) {
            record.binding = value;
            return;
        }
        // The entry is created from the binding alone; a later putList on the same key fills in
        // this same entry.
        entries.put(container, PayloadEntry.of(value));
    }

    public synchronized List<Action> getList(K container) {
        PayloadEntry record = entries.get(container);
        if (record != null) {
            return record.getList();
        }
        return null;
    }

    public synchronized void putList(K container, List<Action> values) {
        PayloadEntry record = entries.get(container);
        if (record != null) {
            record.list = values;
            return;
        }
        entries.put(container, PayloadEntry.of(values));
    }

    public synchronized void remove(K container) {
        entries.remove(container);
    }

    public synchronized Collection<ViewBinding> values() {
        int escape = DebugFlags.mode;
        // The result is a new list that skips entries without a binding, so it can be shorter than
        // the number of keys.
        Collection<ViewBinding> result = new ArrayList<>();
        for (PayloadEntry entry : entries.values()) {
            if (entry.getBinding() != null) {
                result.add(entry.getBinding());
            }
            if (escape != 0) {
                FlagHolder.toggled = !FlagHolder.toggled;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the map's live key view rather than a copy, so iterating it after this returns is
     * not guarded by the store's lock.
     */
    public synchronized Set<K> keys() {
        return entries.keySet();
    }

    private final Map<K, PayloadEntry> entries;

}
