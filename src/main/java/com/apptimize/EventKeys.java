package com.apptimize;

// Identifiers of the SDK's diagnostic events.
public enum EventKeys {
    VARIABLE_MISMATCH,
    CERTIFICATE_MISMATCH,
    FEATURE_ENABLED,
    VIEW_ID_ON_CONTAINER,
    JSON_ERROR,
    HASH_MISMATCH,
    SYNC_FAILURE,
    PREVIOUS_SNAPSHOT,
    DISABLED,
    HOOK_FAILURE,
    HOOK_BLACKLISTED
}
