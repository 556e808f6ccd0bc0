package com.apptimize;

// Why the config snapshot changed: a new snapshot was built here, or a stored one was restored.
enum SnapshotChange {
    UPDATED, RESTORED
}
