package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs a code-block test; before the SDK has started it runs without an entry (the default method).
final class GetTestErrorTask extends FlagHolder {
    private final TestErrorProvider provider;
    private final AtomicReference<RuntimeException> result;

    GetTestErrorTask(TestErrorProvider provider, AtomicReference<RuntimeException> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            result.set(manager.runTest(provider.testName, provider.test));
        } else {
            result.set(ApptimizeManager.invokeTestMethod(provider.test, null, provider.testName, null));
        }
    }
}
