package com.apptimize;

// Which event database file a store uses.
public enum StoreType {
    DEFAULT,
    SECONDARY
}
