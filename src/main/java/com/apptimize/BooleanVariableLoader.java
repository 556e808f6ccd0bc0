/*
 * Reads a boolean variable by giving this loader, which holds the name and options, and an
 * AtomicBoolean holder to a BooleanFetchTask run through IdProvider.runSync.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableLoader extends ValueProvider<Boolean> {
    final String name;
    final ApptimizeOptions options;
    BooleanVariableLoader(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }
    @Override
    public Boolean getValue() {
        // Starts as false, so false is returned when the task stores nothing.
        AtomicBoolean result = new AtomicBoolean(false);
        IdProvider.runSync(new BooleanFetchTask(this, result));
        return result.get();
    }
}
