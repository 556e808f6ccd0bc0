/*
 * Task that reads one attribute by name from the static Apptimize.manager and stores it in the
 * shared AtomicReference for another thread to read after the task runs.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads a targeting attribute of the default scope.
final class ReferenceFetchTask extends FlagHolder {
    private final AttributeLookup provider;
    private final AtomicReference<Object> result;

    ReferenceFetchTask(AttributeLookup provider, AtomicReference<Object> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeManager manager = Apptimize.manager;
        // With no manager yet, the reference keeps whatever value it held.
        if (manager != null) {
            result.set(manager.getAttribute(provider.attributeName));
        }
    }
}
