/*
 * Lock-guarded map of each variable's evaluated flag: register replaces every entry while holding
 * the lock and get returns a copy, so callers never see a half-filled map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The config's flags (variables) evaluated against the targeting state. */
class ProviderHolder {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    synchronized void register(List<Variable> variables, FilterState state) {
        flags.clear();
        for (Variable variable : variables) {
            // Variables sharing a name keep the value of the last one evaluated.
            flags.put(variable.getName(), variable.evaluate(state));
        }
    }

    synchronized Map<String, Boolean> get() {
        return new HashMap<String, Boolean>(flags);
    }
}
