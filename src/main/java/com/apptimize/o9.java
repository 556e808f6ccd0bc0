package com.apptimize;

// r3's event keys.
class o9 {
    // the device is blacklisted for the hook runtime
    static final EventKeys h = EventKeys.HOOK_BLACKLISTED;
}
