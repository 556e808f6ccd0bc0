package com.apptimize;

/**
 * Values of the candidate that a selector step is matched against.
 */
public interface ValueLookup {
    /** @return the current value of the named property, or null if there is none */
    Object lookup(String name);
}
