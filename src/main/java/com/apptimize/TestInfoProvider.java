/*
 * Supplies a String-keyed map of ApptimizeTestInfo by running a GetTestInfoMapTask through
 * IdProvider.runSync; the result is null unless the task stores a map.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoProvider extends ValueProvider<Map<String, ApptimizeTestInfo>> {
    final ApptimizeOptions options;

    TestInfoProvider(final ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeTestInfo> getValue() {
        AtomicReference<Map<String, ApptimizeTestInfo>> result = new AtomicReference<>(null);
        IdProvider.runSync(new GetTestInfoMapTask(this, result));
        return result.get();
    }
}
