package com.apptimize;

/** Opaque flag flipped by ViewElement. */
class RuntimeToggle {
    static boolean value;
}
