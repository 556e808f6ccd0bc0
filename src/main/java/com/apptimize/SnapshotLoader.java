/*
 * Keeps one text file per key in a "snapshots" directory under the app's files directory, and
 * reads it back as a TimestampedValue that pairs the UTF-8 text with the file's last-modified
 * time. loadSnapshot goes through readSnapshot and then deletes the file, while readSnapshot alone
 * leaves it in place. A missing file and a failed read both come back as null.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

// Snapshot files of the crash guard: the value is the file's text, its time the file's modification time
public class SnapshotLoader {
    private static final String TAG = SnapshotLoader.class.getSimpleName();

    public static File getSnapshotDir(Context context) {
        return new File(context.getFilesDir(), "snapshots");
    }

    public static File getSnapshotFile(Context context, String key) {
        return new File(getSnapshotDir(context), key);
    }

    // reads the snapshot and removes its file
    public static TimestampedValue loadSnapshot(Context context, SessionManager session, String key) {
        final TimestampedValue value = readSnapshot(context, session, key);
        // The file is deleted after the read whether or not the read succeeded, so a later load
        // for the same key finds nothing and returns null.
        getSnapshotFile(context, key).delete();
        return value;
    }

    // reads the snapshot; null if there is none
    public static TimestampedValue readSnapshot(Context context, SessionManager session, String key) {
        final File file = getSnapshotFile(context, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            final FileInputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file's length at this moment.
                final byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                // A single read may return fewer bytes than asked, so this loops; it stops early
                // at end of stream, and only the read bytes are decoded.
                for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) != -1; ) {
                    read += n;
                }
                return new TimestampedValue(new Date(file.lastModified()), new String(bytes, 0, read, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read failure is logged with the key and treated like a missing snapshot.
            Log2.logDebugLocalThrowable(TAG, key, e);
            return null;
        }
    }
}
