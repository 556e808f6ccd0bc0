/*
 * Copies the SDK manager's test info map into the shared holder when a manager is set, and leaves
 * the holder unchanged otherwise.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

// Reads the info of the tests in the config.
final class GetTestInfoMapTask extends FlagHolder {
    private final TestInfoProvider provider;
    private final AtomicReference<Map<String, ApptimizeTestInfo>> result;

    GetTestInfoMapTask(TestInfoProvider provider, AtomicReference<Map<String, ApptimizeTestInfo>> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        // The static field is read once, so the null check and the call use the same manager.
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            result.set(manager.getTestInfo());
        }
    }
}
