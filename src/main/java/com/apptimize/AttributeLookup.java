/*
 * Returns an attribute value by handing this lookup and an empty reference to a ReferenceFetchTask
 * run through IdProvider.runSync.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeLookup extends ValueProvider<Object> {
    final String attributeName;

    AttributeLookup(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public Object getValue() {
        // Starts as null, so null comes back if the task stores nothing before runSync returns.
        AtomicReference<Object> result = new AtomicReference<>(null);
        IdProvider.runSync(new ReferenceFetchTask(this, result));
        return result.get();
    }
}
