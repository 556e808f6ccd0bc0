/*
 * Stores the SDK manager's anonymous user id in the raw holder when a manager is set. When the
 * manager is null the holder is left unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads the anonymous user id.
final class IdValueTask extends FlagHolder {
    private final IdValueProvider provider;
    private final AtomicReference result;

    IdValueTask(IdValueProvider provider, AtomicReference result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            result.set(manager.getAnonymousUserId());
        }
    }
}
