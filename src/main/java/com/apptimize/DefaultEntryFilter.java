package com.apptimize;

import java.util.Map;

// Accepts every entry that holds a value.
class DefaultEntryFilter implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return entry.getValue() != null;
    }
}
