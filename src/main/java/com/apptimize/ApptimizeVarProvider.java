/*
 * Supplies an ApptimizeVar by running a GetVarTask through IdProvider.runSync and returning what
 * the task stored in the shared holder, else null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeVarProvider extends ValueProvider<ApptimizeVar> {
    final ApptimizeVar apptimizeVar;

    ApptimizeVarProvider(final ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar getValue() {
        AtomicReference<ApptimizeVar> result = new AtomicReference<>();
        IdProvider.runSync(new GetVarTask(this, result));
        return result.get();
    }
}
