/*
 * Three lifecycle states: background, pending background, and resumed.
 */
package com.apptimize;

enum LifecycleState {
    BACKGROUND, PENDING_BACKGROUND, RESUMED
}
