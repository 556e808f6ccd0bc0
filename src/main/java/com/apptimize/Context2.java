package com.apptimize;

// Why the config snapshot changed: a new snapshot was built here, or a stored one was restored.
enum Context2 {
    UPDATED, RESTORED
}
