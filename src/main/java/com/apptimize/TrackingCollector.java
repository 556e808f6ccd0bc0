package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** The conditions the tracking walk found matching. */
class TrackingCollector {
    final List<Condition> matched = new ArrayList<Condition>();

    void add(Condition condition) {
        matched.add(condition);
    }
}
