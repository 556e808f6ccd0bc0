package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class IdValueProvider extends ValueProvider<String> {
    IdValueProvider() {
    }

    @Override
    public String call() {
        final AtomicReference atomicReference = new AtomicReference(null);
        IdProvider.execute(new IdValueTask(this, atomicReference));
        return (String) atomicReference.get();
    }
}
