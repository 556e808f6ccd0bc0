/*
 * Stores the SDK manager's user id into the shared holder when a manager is set, and leaves the
 * holder alone otherwise.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads the user id set by the app.
final class GetStringTask extends FlagHolder {
    private final StringValueProvider provider;
    private final AtomicReference<String> result;

    GetStringTask(StringValueProvider provider, AtomicReference<String> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            // Unlike the variable tasks, a null user id is stored as it is.
            result.set(manager.getUserId());
        }
    }
}
