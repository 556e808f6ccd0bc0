/*
 * Builds, once when the class loads, a table from each LogLevel's ordinal to a fixed case number,
 * so that a switch can branch on the level.
 */
package com.apptimize;

// Switch map: LogLevel ordinal -> case 1..5 (verbose, debug, info, warning, error)
class LogLevelMap {
    /**
     * The table is sized by the enum's length at run time; any level not assigned below stays 0.
     */
    static final int[] LEVEL_CASES = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each entry has its own try, so a NoSuchFieldError for a level missing at run time skips
        // only that entry.
        try {
            LEVEL_CASES[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            LEVEL_CASES[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            LEVEL_CASES[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            LEVEL_CASES[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            LEVEL_CASES[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
