package com.apptimize;

import java.util.Locale;

// Data scope of an event / capability required by a configuration.
public enum Permission {
    CORE, FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH, SEVENTH, EIGHTH, NINTH, TENTH;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
