/*
 * Lazily created singleton owning a cache subdirectory named after this class inside the app's
 * cache directory; process deletes that directory recursively through Utils.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;

// Manages the SDK's cache directory; process() empties it.
class Manager2 {
    private static Manager2 instance;
    private final File cacheDir;

    private Manager2(Context context) {
        cacheDir = new File(context.getCacheDir(), Manager2.class.getName());
    }

    static synchronized Manager2 getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the static instance from holding the caller; the first
            // caller fixes the directory for the process.
            instance = new Manager2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    File getCacheDir() {
        return cacheDir;
    }

    void process() {
        Utils.deleteRecursively(cacheDir);
    }
}
