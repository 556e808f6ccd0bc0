package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

// Reads a feature flag (a Boolean variable, default false); the holder keeps the default until the SDK has started.
final class BooleanFetchTask extends FlagHolder {
    private final BooleanVariableLoader provider;
    private final AtomicBoolean result;

    BooleanFetchTask(BooleanVariableLoader provider, AtomicBoolean result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar<Boolean> var = VarRegistry.register(new ApptimizeVar<Boolean>(provider.name, ApptimizeVar.BOOLEAN, null, false));
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            Boolean value = manager.getValue(var);
            result.set(value != null && value);
        }
    }
}
