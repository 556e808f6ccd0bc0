package com.apptimize;

// Kind of an event spec: one constant per spec.
public enum EventContext {
    EMPTY,
    PLAIN,
    CUSTOM,
    ITEM_LIST,
    ACTION_LIST,
    STRING,
    STRING_VALUE,
    INT,
    LONG_PAIR,
    LONG_RANGE,
    PARAMS,
    VALUE
}
