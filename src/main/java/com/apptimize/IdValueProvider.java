/*
 * Gets an id string synchronously: IdValueTask runs through IdProvider.runSync and stores its
 * result in a shared AtomicReference, which is then returned.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class IdValueProvider extends ValueProvider<String> {
    IdValueProvider() {
    }

    @Override
    public String getValue() {
        final AtomicReference atomicReference = new AtomicReference(null);
        IdProvider.runSync(new IdValueTask(this, atomicReference));
        return (String) atomicReference.get();
    }
}
