/*
 * Reports whether a rollout is active and whether developer mode is on.
 */
package com.apptimize;

interface DeveloperModeProvider {
    boolean isRolloutActive();

    boolean isDeveloperMode();
}
