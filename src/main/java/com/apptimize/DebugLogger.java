/*
 * Static debug logger: when both the build flag and the runtime switch allow it, messages, values,
 * stack traces and attribute lists become JSON objects appended line by line to a file in the
 * app's files directory. initialize supplies the context and collaborators and starts a one-second
 * timer task; the writer opens lazily on first write and disable closes it.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogger {
    static final String TAG = DebugLogger.class.getSimpleName();

    private static SessionManager sessionManager = null;
    private static Context context = null;
    private static ListHandler store = null;
    private static PresenterManager presenter = null;

    /**
     * Runtime switch checked by every logging method; set and cleared by enable and disable.
     */
    static boolean enabled = false;

    private static boolean sentSessionInfo = false;
    static long lastSendTime = 0;

    private static Timer flushTimer = null;

    /**
     * Shared file writer, null until writeLog opens it and again after disable closes it.
     */
    private static OutputStreamWriter logWriter = null;
    /**
     * Counts written lines across the whole process; it is never reset in this class.
     */
    private static int logIndex = 0;
    private static int sessionLogCount = 0;

    public static void initialize(SessionManager sessionManager, Context context, ListHandler store, PresenterManager presenter) {
        if (!BuildFlags.debugLogging) {
            return;
        }

        DebugLogger.sessionManager = sessionManager;
        DebugLogger.context = context;
        DebugLogger.store = store;
        DebugLogger.presenter = presenter;

        // The null check stops repeat calls from adding timers, though the fields above are
        // replaced each time.
        if (flushTimer == null) {
            flushTimer = new Timer();
            flushTimer.schedule(new DebugLogTask(), 1000, 1000);
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static synchronized void disable() {
        // Logged before clearing the flag, since logMessage returns early once enabled is false.
        logMessage(lookupStrings[9]);
        enabled = false;

        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException ignored) {

            } finally {
                logWriter = null;
            }
        }
    }

    public static void resetSendTime() {
        lastSendTime = 0;
    }
    
    public static void sendSessionInfo() {
        if (!BuildFlags.debugLogging) {
            return;
        }
        if (enabled) {
            Log.i(TAG, lookupStrings[15]);

            // Metadata goes out at most once per process; a null metadata leaves the flag unset so
            // the next call tries again.
            if (!sentSessionInfo) {
                MetaMetaData metaMetaData = store.getMetaMetaData();
                if (metaMetaData != null) {
                    // send meta data first
                    try {
                        logItems(lookupStrings[13], metaMetaData.getItems());
                        sentSessionInfo = true;
                    } catch (JSONException ignored) {
                    }
                }
            }

            StateSnapshot snapshot = store.getSnapshot();
            if (snapshot != null) {
                log(lookupStrings[14], snapshot.getValue());
            }

            // Needs initialize to have run, since store and presenter start as null.
            presenter.getUploader().flush();
        }
    }

    public static void log(String key, Object value) {
        logPlain(key, value, null, null);
    }

    public static void logWithStack(String key, Object value) {
        logDetailed(key, value, null, null);
    }

    public static void logPlain(String key, Object value, Object object, Object[] properties) {
        if (!BuildFlags.debugLogging) {
            return;
        }
        if (!enabled) {
            return;
        }
        // A null value becomes a placeholder text, and a value containing either marker text is
        // dropped without writing.
        String text = value == null ? lookupStrings[5] : value.toString();
        if (text.contains(lookupStrings[6]) || text.contains(lookupStrings[4])) {
            return;
        }

        try {
            // Then the object's text and each non-null property keyed by its array index are
            // added; null entries leave numbering gaps.
            JSONObject map = new JSONObject().put(key, text);

            if ((object) != null) {
                map.put("", object.toString());
            }

            if (properties != null) {
                for (int i = 0; i < properties.length; ++i) {
                    if (properties[i] != null) {
                        map.put("" + i, properties[i].toString());
                    }
                }
            }

            writeLog("", map);
        } catch (JSONException ignored) {
            // A JSON failure still writes an empty object instead of nothing.
            writeLog("", new JSONObject());
        }
    }

    /**
     * Same flow as logPlain, plus the current thread's stack trace, with its own placeholder and
     * marker texts.
     */
    public static void logDetailed(String key, Object value, Object object, Object[] properties) {
        if (!BuildFlags.debugLogging) {
            return;
        }
        if (!enabled) {
            return;
        }

        String text = value == null ? lookupStrings[1] : value.toString();
        if (text.contains(lookupStrings[3]) || text.contains(lookupStrings[0])) {
            return;
        }

        try {
            JSONObject map = new JSONObject().put(key, text)
                    .put(lookupStrings[2], Arrays.toString(Thread.currentThread().getStackTrace()));

            if ((object) != null) {
                map.put("", object.toString());
            }

            if (properties != null) {
                for (int i = 0; i < properties.length; ++i) {
                    if (properties[i] != null) {
                        map.put("" + i, properties[i].toString());
                    }
                }
            }

            writeLog("", map);
        } catch (JSONException ignored) {
            writeLog("", new JSONObject());
        }
    }

    /**
     * writeLog calls this right after opening the writer; the nested call works because Java
     * monitors are reentrant.
     */
    public static void logMessage(String message) {
        if (!BuildFlags.debugLogging)
            return;

        if (!enabled)
            return;

        try {
            JSONObject map = new JSONObject().put(lookupStrings[8], message)
                    .put(lookupStrings[7], Arrays.toString(Thread.currentThread().getStackTrace()));
            writeLog("", map);
        } catch (JSONException ignored) {
            writeLog("", new JSONObject());
        }
    }

    public static void logItems(String message, List<AttributeItem> attributeItems) {
        if (!BuildFlags.debugLogging) {
            return;
        }
        if (!enabled) {
            return;
        }

        try {
            JSONArray attributeArray = new JSONArray();
            for (AttributeItem attributeItem: attributeItems) {
                attributeArray.put(attributeItem.toJson());
            }
            JSONObject jsonObject = new JSONObject().put(lookupStrings[10], message)
                    .put(lookupStrings[12], Arrays.toString(Thread.currentThread().getStackTrace()))
                    .put(lookupStrings[11], attributeArray);
            writeLog("", jsonObject);
        } catch (JSONException ignored) {
            writeLog("", new JSONObject());
        }
    }

    /**
     * Every logging method ends here; being synchronized keeps records from concurrent threads
     * from interleaving. Without a context from initialize it writes nothing.
     */
    public static synchronized void writeLog(String tag, JSONObject jsonObject) {
        if (!BuildFlags.debugLogging) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (context == null) {
            return;
        }

        if (logWriter == null) {
            // Opens the file in append mode with a named charset. Failures are caught and logged;
            // if opening failed the writer stays null, this record is dropped and the next call
            // retries.
            try {
                Log2.logInfoLocal(TAG, lookupStrings[18] + context.getFilesDir().getAbsolutePath());
                File file = new File(context.getFilesDir().getAbsolutePath(), lookupStrings[16]);
                logWriter = new OutputStreamWriter(new FileOutputStream(file, true), lookupStrings[23]);
                System.out.println(lookupStrings[24] + logWriter + lookupStrings[19] + file);

                sessionLogCount = sessionManager.getStore().getSessionCount();
                logMessage(lookupStrings[26] + sessionLogCount);
            } catch (Exception ex) {
                Log2.logInfoLocalThrowable(TAG, lookupStrings[17], ex);
            }
        }

        if (logWriter != null) {
            try {
                // Each line of the four-space pretty-printed object gets a prefix of tag, session
                // count and running index; with session count 3 and logIndex at 10, a three-line
                // record uses indices 10, 11 and 12 and leaves logIndex at 13.
                String[] lines = jsonObject.toString(4).split(lookupStrings[25]);
                for (int i = 0; i < lines.length; ++i) {
                    String joinedTag = "" + tag + sessionLogCount + "" + logIndex + lookupStrings[22] + lines[i];
                    ++logIndex;

                    if (logWriter != null) {
                        try {
                            logWriter.write(joinedTag + "\n");
                        } catch (Exception ignored) {
                        }
                    }
                }
                try {
                    logWriter.flush();
                } catch (Exception ignored) {
                }
            } catch (JSONException ex) {
                // Only pretty-printing throws here; that record is skipped and the error logged
                // locally.
                Log2.logInfoLocalThrowable(TAG, lookupStrings[21] + tag + lookupStrings[20] + jsonObject, ex);
            }
        }

        if (tag.startsWith("")) {
            sentSessionInfo = true;
        }

        if (!tag.startsWith("")) {
            resetSendTime();
        }
    }

    /**
     * Positions are hard-wired into the methods above, so reordering entries changes which text
     * each call uses, including the charset and split pattern.
     */
    private static final String[] lookupStrings = new String[]{
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", ""
    };
}
