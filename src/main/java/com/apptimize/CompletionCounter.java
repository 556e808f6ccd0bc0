package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

// Runs the callback once the last pending list is in; in ASYNC mode a failed list holds the callback back
class CompletionCounter implements ListFetchListener {
    final ExperimentLoader loader;
    private final AtomicInteger remaining;
    private final FlagHolder callback;
    private final LoadMode mode;

    CompletionCounter(ExperimentLoader loader, AtomicInteger remaining, FlagHolder callback, LoadMode mode) {
        this.loader = loader;
        this.remaining = remaining;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onLoaded(String url, Set<String> list) {
        if (remaining.decrementAndGet() == 0) {
            callback.run();
        }
    }

    @Override
    public void onFailed(String url, Exception e) {
        Log2.logWarningGatedThrowable(SettingsOwner.TAG, url, e);
        if (mode == LoadMode.SYNC && remaining.decrementAndGet() == 0) {
            callback.run();
        }
    }
}
