package com.apptimize;

// How a Criterion's operator reads its value
public enum OperatorType {
    COMPARISON, LIST, SET, MAP, GROUP, LOOKUP, UNKNOWN
}
