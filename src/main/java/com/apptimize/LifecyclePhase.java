package com.apptimize;

// The last phase reported to listeners, replayed to listeners added later.
enum LifecyclePhase {
    NONE, LAUNCHED, RESUMED, BACKGROUND
}
