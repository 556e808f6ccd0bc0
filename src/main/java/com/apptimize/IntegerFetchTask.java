/*
 * Registers an Integer variable built from the provider's name and default, then copies the
 * running SDK manager's value for it into an AtomicInteger. Nothing is copied when no manager is
 * set.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

// Reads an Integer variable; the holder keeps the default until the SDK has started.
final class IntegerFetchTask extends FlagHolder {
    private final IntVariableLoader provider;
    private final AtomicInteger result;

    IntegerFetchTask(IntVariableLoader provider, AtomicInteger result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar<Integer> var = VarRegistry.register(new ApptimizeVar<Integer>(provider.varName, ApptimizeVar.INTEGER, null, provider.defaultValue));
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            Integer value = manager.getValue(var);
            // The null check keeps the unboxing into the AtomicInteger from throwing; a null keeps
            // the old int.
            if (value != null) {
                result.set(value);
            }
        }
    }
}
