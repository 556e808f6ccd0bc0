package com.apptimize;

import android.os.Build;

// Facade of the method-hook runtime; its own frames are skipped by CallStackGuard.
public class ApptimizeRuntime {
    // name of the runtime's entry method, never traced
    public static String versionTag = "".intern();

    private static boolean inReflection;

    // true when the hook runtime (r3) is up
    public static boolean isActive() {
        return r3.m();
    }

    // enters a reflective look-up of framework internals; false while another one is running
    public static synchronized boolean beginReflection() {
        if (inReflection) {
            return false;
        }
        inReflection = true;
        return true;
    }

    public static synchronized void endReflection() {
        inReflection = false;
    }

    // from Android 12 on, reading the clipboard shows the user a notice, so the SDK does not read it
    public static boolean isClipboardDisabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
