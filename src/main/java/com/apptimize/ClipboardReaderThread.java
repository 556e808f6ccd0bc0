/*
 * Reads the system clipboard's primary clip on its own thread and publishes it through an
 * AtomicReference held by the caller. The reference stays unchanged when the clipboard service is
 * unavailable or access is refused.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

// Reads the primary clip into the reference, on a thread of its own (AppUtils.readClipboard).
class ClipboardReaderThread extends Thread {
    private final Context context;
    private final AtomicReference<ClipData> result;

    ClipboardReaderThread(Context context, AtomicReference<ClipData> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        // Gives the thread a Looper for the system service call; the check avoids the exception
        // Looper.prepare throws when the thread already has one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                result.set(clipboard.getPrimaryClip());
            }
        } catch (SecurityException e) {
            Log2.logWarning(AppUtils.TAG, e.toString());
        }
    }
}
