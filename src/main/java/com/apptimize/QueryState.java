package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** State of the group-key query: its filters and the names found. */
class QueryState {
    LongSetFilter ids;
    FilterContext context;
    final Set<String> keys = new HashSet<String>();

    static LongSetFilter _access$602(QueryState state, LongSetFilter ids) {
        return state.ids = ids;
    }

    static FilterContext _access$702(QueryState state, FilterContext context) {
        return state.context = context;
    }

    static Set<String> _access$800(QueryState state) {
        return state.keys;
    }
}
