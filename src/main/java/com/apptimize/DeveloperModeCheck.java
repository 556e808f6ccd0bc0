/*
 * Answers the developer-mode query from the flag fixed at construction, and reads the rollout
 * state live from SdkRuntime.isBlacklistedDevice() on each call.
 */
package com.apptimize;

final class DeveloperModeCheck implements DeveloperModeProvider {
    final boolean mightBeDeveloperMode;
    DeveloperModeCheck(boolean mightBeDeveloperMode) {
        this.mightBeDeveloperMode = mightBeDeveloperMode;
    }
    @Override
    public boolean isRolloutActive()  {
        return SdkRuntime.isBlacklistedDevice();
    }

    @Override
    public boolean isDeveloperMode() {
        return this.mightBeDeveloperMode;
    }
}
