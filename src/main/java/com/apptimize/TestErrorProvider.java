/*
 * Produces a RuntimeException for a test by running a GetTestErrorTask through IdProvider.runSync,
 * giving it this provider's test, name and options; the result is null unless the task stores one.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestErrorProvider extends ValueProvider<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestErrorProvider(
        final ApptimizeTest test,
        final String testName,
        final ApptimizeOptions options
    ) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException getValue() {
        AtomicReference<RuntimeException> result = new AtomicReference<>();
        IdProvider.runSync(new GetTestErrorTask(this, result));
        return result.get();
    }
}
