/*
 * Each factory sets exactly one field: of(ViewBinding) leaves the list null and of(List) leaves
 * the binding null, so callers must check which getter holds a value.
 */
package com.apptimize;

import java.util.List;

// PayloadStore's record: the ViewBinding and the List<Action> kept for one key.
class PayloadEntry {
    ViewBinding binding;
    List<Action> list;

    static PayloadEntry of(ViewBinding binding) {
        PayloadEntry entry = new PayloadEntry();
        entry.binding = binding;
        return entry;
    }

    static PayloadEntry of(List<Action> list) {
        PayloadEntry entry = new PayloadEntry();
        entry.list = list;
        return entry;
    }

    ViewBinding getBinding() {
        return binding;
    }

    List<Action> getList() {
        return list;
    }
}
