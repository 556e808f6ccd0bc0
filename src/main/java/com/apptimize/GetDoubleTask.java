/*
 * Registers a Double variable built from the provider's name and default, then copies the running
 * SDK manager's value for it into the shared holder. Nothing is copied when no manager is set.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads a Double variable; the holder keeps the default until the SDK has started.
final class GetDoubleTask extends FlagHolder {
    private final DoubleValueProvider provider;
    private final AtomicReference<Double> result;

    GetDoubleTask(DoubleValueProvider provider, AtomicReference<Double> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar<Double> var = VarRegistry.register(new ApptimizeVar<Double>(provider.varName, ApptimizeVar.DOUBLE, null, provider.defaultValue));
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            Double value = manager.getValue(var);
            // A null value leaves the holder's current contents in place.
            if (value != null) {
                result.set(value);
            }
        }
    }
}
