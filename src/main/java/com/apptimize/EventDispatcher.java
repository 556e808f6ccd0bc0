package com.apptimize;

// Receives the SDK's internal events (such as a cross-process hash mismatch) with their payload.
interface EventDispatcher {
    void dispatch(EventKeys key, Object payload);
}
