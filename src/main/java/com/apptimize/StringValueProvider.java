/*
 * Supplies a String from a GetStringTask run through IdProvider.runSync, returning what the task
 * stored or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValueProvider extends ValueProvider<String> {
    StringValueProvider() {
    }

    @Override
    public String getValue() {
        AtomicReference<String> result = new AtomicReference<>(null);
        IdProvider.runSync(new GetStringTask(this, result));
        return result.get();
    }
}
