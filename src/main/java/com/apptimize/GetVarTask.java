/*
 * Registers the provider's variable with VarRegistry and stores whatever register returns in the
 * holder. No manager is needed, so this runs the same before and after the SDK starts.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Registers the provider's variable (reusing an equal one already registered).
final class GetVarTask extends FlagHolder {
    private final ApptimizeVarProvider provider;
    private final AtomicReference<ApptimizeVar> result;

    GetVarTask(ApptimizeVarProvider provider, AtomicReference<ApptimizeVar> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(VarRegistry.register(provider.apptimizeVar));
    }
}
