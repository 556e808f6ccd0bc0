/*
 * Supplies a Double by running a GetDoubleTask through IdProvider.runSync; the holder is seeded
 * with defaultValue, so that value comes back unless the task stores another.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleValueProvider extends ValueProvider<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleValueProvider(final double defaultValue, final String varName, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double getValue() {
        AtomicReference<Double> result = new AtomicReference<>(defaultValue);
        IdProvider.runSync(new GetDoubleTask(this, result));
        return result.get();
    }
}
