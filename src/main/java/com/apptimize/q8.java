package com.apptimize;

import android.os.StrictMode;

// The thread policy that lets the hook runtime write and read its files.
class q8 {
    static StrictMode.ThreadPolicy a() {
        return new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitDiskReads().permitDiskWrites().build();
    }
}
