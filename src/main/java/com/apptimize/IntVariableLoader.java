/*
 * Reads an integer variable by running an IntegerFetchTask through IdProvider.runSync. The task
 * gets this loader, with its name, options and default, and an AtomicInteger holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableLoader extends ValueProvider<Integer> {
    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    IntVariableLoader(int defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer getValue() {
        // The holder starts with the default, so the default is returned when the task stores
        // nothing.
        AtomicInteger result = new AtomicInteger(defaultValue);
        IdProvider.runSync(new IntegerFetchTask(this, result));
        return result.get();
    }
}
