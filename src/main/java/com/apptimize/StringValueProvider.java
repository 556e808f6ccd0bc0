package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValueProvider extends ValueProvider<String> {
    StringValueProvider() {
    }

    @Override
    public String getValue() {
        AtomicReference<String> result = new AtomicReference<>(null);
        GetStringTask task = new GetStringTask(this, result);
        IdProvider.runSync(task);
        return result.get();
    }
}
