package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** State of the group-key query: its filters and the names found. */
class QueryState {
    LongSetFilter ids;
    FilterContext context;
    final Set<String> keys = new HashSet<String>();

    static LongSetFilter setIds(QueryState state, LongSetFilter ids) {
        return state.ids = ids;
    }

    static FilterContext setContext(QueryState state, FilterContext context) {
        return state.context = context;
    }

    static Set<String> getKeys(QueryState state) {
        return state.keys;
    }
}
