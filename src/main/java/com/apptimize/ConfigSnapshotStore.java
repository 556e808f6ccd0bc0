/*
 * Keeps per-process snapshot state and a few persisted flags that decide whether local logging is
 * on, and it prefixes log messages with that state. The constructor does all the loading. It finds
 * the current process name, reads two timestamped snapshots through SnapshotLoader and reads a
 * small cache file. From what it finds it derives a reason string, and it records each such case
 * through saveSession. The enabled flag is shared under the instance lock by isEnabled,
 * setEnabled, isUsable and applyRemoteConfig, and flushPending later turns the loaded state into
 * events on the session's event bus.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSnapshotStore {
    private static final String TAG;
    private static final String[] strings;
    /**
     * True when the persisted set read in the constructor contains Utils.getName2(); it is false
     * on both early-return paths.
     */
    private final boolean disabled;
    private final boolean enableRequested;
    /**
     * Stays empty unless this pid is found among the running processes; an empty name selects the
     * shared key and file names instead of the per-process ones.
     */
    private String processName;
    TimestampedValue primarySnapshot;
    TimestampedValue secondarySnapshot;
    /**
     * Becomes non-null once the constructor meets one of its conditions; it is then appended to
     * every log prefix and sent with the DISABLED event.
     */
    private String reason;
    private boolean enabled;
    /**
     * Set from a persisted set at construction or by applyRemoteConfig; it chooses the first of
     * the three log prefixes.
     */
    private boolean remoteEnabled;
    private final Context context;
    /**
     * Null when the constructor takes either early return.
     */
    private final File cacheFile;

    public ConfigSnapshotStore(Context context, SessionManager sessionManager, boolean useLocalCache, boolean enable) {
        this.processName = "";
        this.primarySnapshot = null;
        this.secondarySnapshot = null;
        this.reason = null;
        this.enabled = false;
        this.remoteEnabled = false;
        this.context = context.getApplicationContext();
        this.enableRequested = enable;
        // With no local cache and no enable request, all disk work is skipped and logging is
        // simply turned on; cacheFile stays null on this path.
        if (!enable && !useLocalCache) {
            this.cacheFile = null;
            this.disabled = false;
            this.reason = null;
            this.remoteEnabled = false;
            this.enabled = true;
            return;
        }
        // Before KitKat the same minimal setup is used, and a notice is printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.cacheFile = null;
            this.disabled = false;
            this.reason = null;
            this.remoteEnabled = false;
            this.enabled = true;
            Apptimize.printNotice(ConfigSnapshotStore.strings[15]);
            return;
        }
        if (useLocalCache) {
            // The pid is matched against the running app processes to find this process's name;
            // any failure leaves processName empty, so the shared names are used.
            try {
                final int myPid = android.os.Process.myPid();
                final List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService(ConfigSnapshotStore.strings[21])).getRunningAppProcesses();
                for (final ActivityManager.RunningAppProcessInfo processInfo : list) {
                    if (processInfo.pid == myPid) {
                        this.processName = processInfo.processName;
                        break;
                    }
                }
            }
            catch (Exception ignored) {}
        }
        this.primarySnapshot = SnapshotLoader.loadSnapshot(context, sessionManager, this.getPrimaryKey());
        if (this.primarySnapshot != null) {
            Log2.logDebugLocal(ConfigSnapshotStore.TAG, ConfigSnapshotStore.strings[13] + this.primarySnapshot.getTimestamp().getTime() + " " + this.primarySnapshot.getTimestamp() + ConfigSnapshotStore.strings[11] + this.primarySnapshot.getValue());
        }
        this.secondarySnapshot = SnapshotLoader.readSnapshot(context, sessionManager, this.getSecondaryKey());
        if (this.secondarySnapshot != null) {
            Log2.logDebugLocal(ConfigSnapshotStore.TAG, ConfigSnapshotStore.strings[14] + this.secondarySnapshot.getTimestamp().getTime() + " " + this.secondarySnapshot.getTimestamp());
        }
        // Reading the cache file touches disk on the calling thread, so StrictMode disk reads are
        // allowed for just this block and the previous policy is restored in finally.
        final StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            this.cacheFile = new File(context.getCacheDir(), this.getCacheFileName());
            this.reason = this.readCacheFile();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
        // Any content read from the cache file becomes the reason; it is recorded and the file is
        // deleted, so the next start finds no file unless writeCacheFile runs again.
        if (this.reason != null) {
            this.saveSession();
            this.cacheFile.delete();
        }
        // The first element of the split primary value is compared with a constant; a match
        // overwrites any reason taken from the cache file and records it again.
        if (this.primarySnapshot != null && this.primarySnapshot.getValue() != null && this.primarySnapshot.getValue().length() > 0) {
            final String[] split = this.primarySnapshot.getValue().split("");
            if (split.length > 0 && split[0].equals(ConfigSnapshotStore.strings[18])) {
                this.reason = ConfigSnapshotStore.strings[12];
                this.saveSession();
            }
        }
        // Primary snapshot taken less than a minute after the secondary one
        if (this.reason == null && this.primarySnapshot != null && this.secondarySnapshot != null && this.primarySnapshot.getTimestamp().getTime() < this.secondarySnapshot.getTimestamp().getTime() + DateUtils.MINUTE_IN_MILLIS) {
            this.reason = ConfigSnapshotStore.strings[16];
            this.saveSession();
        }
        // disabled comes from one persisted set and remoteEnabled from another; on this path
        // enabled starts equal to remoteEnabled.
        final Set<String> storedOptIns = this.readStringSet(ConfigSnapshotStore.strings[10]);
        this.disabled = storedOptIns.contains(Utils.getName2());
        Log2.logDebugLocal(ConfigSnapshotStore.TAG, ConfigSnapshotStore.strings[19] + this.disabled + ConfigSnapshotStore.strings[20] + storedOptIns);
        this.remoteEnabled = this.readStringSet(ConfigSnapshotStore.strings[17]).contains(Utils.getName2());
        this.enabled = this.remoteEnabled;
    }

    /**
     * Returns the first token read with the configured charset and delimiter, or null when the
     * file is missing; an empty file or a read error is logged and also yields null, because next
     * is assigned only after a successful read.
     */
    public String readCacheFile() {
        if (!this.cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String next = null;
        String s;
        try {
            scanner = new Scanner(this.cacheFile, ConfigSnapshotStore.strings[26]);
            next = scanner.useDelimiter(ConfigSnapshotStore.strings[27]).next();
            s = next;
        }
        catch (Exception ex) {
            s = next;
            Log2.logDebugLocal(ConfigSnapshotStore.TAG, ConfigSnapshotStore.strings[25] + Utils.stackTraceToString(ex));
            return s;
        }
        finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return s;
    }

    /**
     * Logs the current reason and adds Utils.getName2() to a persisted JSON-array set; since the
     * set is a HashSet, repeated calls leave one entry for the same name.
     */
    private void saveSession() {
        final String name2 = Utils.getName2();
        Log2.logWarningGated(ConfigSnapshotStore.TAG, ConfigSnapshotStore.strings[36] + this.reason);
        final Set<String> stringSet = this.readStringSet(ConfigSnapshotStore.strings[37]);
        stringSet.add(name2);
        this.storeValue(ConfigSnapshotStore.strings[38], new JSONArray(stringSet).toString());
    }

    /**
     * Reads two string arrays from the remote JSON: the second is persisted as a JSON array, and
     * logging is turned on if the first contains Utils.getName2(). The finally block makes the
     * enable step run even if persisting throws, and Apptimize.onLoggingEnabled is called only on
     * a false-to-true change, decided under the lock but invoked outside it.
     */
    public void applyRemoteConfig(final JSONObject jsonObject) {
        final Set<String> set = parseStringSet(jsonObject, ConfigSnapshotStore.strings[40]);
        try {
            final Set<String> set2 = parseStringSet(jsonObject, ConfigSnapshotStore.strings[41]);
            this.storeValue(ConfigSnapshotStore.strings[39], new JSONArray(set2).toString());
        }
        finally {
            if (set.contains(Utils.getName2())) {
                boolean newlyEnabled = true;
                synchronized (this) {
                    if (this.enabled) {
                        newlyEnabled = false;
                    }
                    this.enabled = true;
                    this.remoteEnabled = true;
                }
                if (newlyEnabled) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    /**
     * Names that include the process name are used only when it is known; both forms end with
     * Utils.getName2().
     */
    private String getCacheFileName() {
        String s;
        if (this.processName.equals("")) {
            s = ConfigSnapshotStore.strings[34] + Utils.getName2();
        }
        else {
            s = ConfigSnapshotStore.strings[33] + this.processName + "" + Utils.getName2();
        }
        return s;
    }

    /**
     * The primary and secondary keys follow the same rule: a fixed key when the process name is
     * unknown, otherwise a prefix plus the process name.
     */
    private String getPrimaryKey() {
        String s;
        if (this.processName.equals("")) {
            s = ConfigSnapshotStore.strings[23];
        }
        else {
            s = ConfigSnapshotStore.strings[24] + this.processName;
        }
        return s;
    }

    private String getBaseKey() {
        return ConfigSnapshotStore.strings[0];
    }

    private String getSecondaryKey() {
        String s;
        if (this.processName.equals("")) {
            s = ConfigSnapshotStore.strings[28];
        }
        else {
            s = ConfigSnapshotStore.strings[29] + this.processName;
        }
        return s;
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Gives the absolute path of the file that SnapshotLoader associates with the primary key.
     */
    public String getPrimaryFilePath(final Context context) {
        return SnapshotLoader.getSnapshotFile(context, this.getPrimaryKey()).getAbsolutePath();
    }

    /**
     * BuildFlags.useExternalStorage selects the external data directory; otherwise the base key is
     * resolved through SnapshotLoader like the primary key.
     */
    public String getBaseFilePath(final Context context) {
        File file;
        if (BuildFlags.useExternalStorage) {
            file = new File(AppUtils.getExternalDataFile(), this.getBaseKey());
        }
        else {
            file = SnapshotLoader.getSnapshotFile(context, this.getBaseKey());
        }
        return file.getAbsolutePath();
    }

    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false and logs nothing while logging is off. The prefix names where enabling came
     * from, checked in the order remote, requested, otherwise; the reason is added when present,
     * and then the message.
     */
    public boolean log(final ApptimizeOptions.LogLevel logLevel, final String tag, String message) {
        if (!this.isEnabled()) {
            return false;
        }

        String prefix;
        if (this.remoteEnabled) {
            prefix = ConfigSnapshotStore.strings[6] + Utils.getName2() + ConfigSnapshotStore.strings[1];
        }
        else if (this.enableRequested) {
            prefix = ConfigSnapshotStore.strings[3];
        }
        else {
            prefix = ConfigSnapshotStore.strings[4];
        }

        final String suffix = this.reason != null ? ConfigSnapshotStore.strings[5] + this.reason + "" : "";

        message = prefix + suffix + ConfigSnapshotStore.strings[2] + message;
        // LogLevelMap.LEVEL_CASES turns the enum ordinal into cases 1 to 5; any other value logs
        // nothing, and the method still returns true.
        switch (LogLevelMap.LEVEL_CASES[logLevel.ordinal()]) {
            case 1: {
                Log2.logVerboseGatedLocal(tag, message);
                break;
            }
            case 2: {
                Log2.logDebugGatedLocal(tag, message);
                break;
            }
            case 3: {
                Log2.logInfoGatedLocal(tag, message);
                break;
            }
            case 4: {
                Log2.logWarningGatedLocal(tag, message);
                break;
            }
            case 5: {
                Log2.logErrorGatedLocal(tag, message);
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * Overwrites the cache file with the string encoded in the configured charset, allowing disk
     * writes under StrictMode for the call and restoring the previous policy afterwards. Returns
     * false on any IOException, including one from close, and true otherwise.
     */
    public synchronized boolean writeCacheFile(final String s) {
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    fileOutputStream = new FileOutputStream(this.cacheFile);
                    final byte[] bytes = s.getBytes(ConfigSnapshotStore.strings[22]);
                    fileOutputStream.write(bytes, 0, bytes.length);
                    fileOutputStream.flush();
                }
                finally {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
                return true;
            }
            catch (IOException ex) {
                return false;
            }
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * The file is deleted under the same relaxed write policy, and the result of delete is
     * ignored.
     */
    public synchronized void deleteCacheFile() {
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            this.cacheFile.delete();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * True only when neither flag is set; for example, after the full constructor path with
     * nothing persisted both are false and the store is usable, while enabling through
     * applyRemoteConfig or setEnabled makes it unusable.
     */
    public synchronized boolean isUsable() {
        return !this.disabled && !this.enabled;
    }

    /**
     * A missing key gives an empty set; malformed JSON is logged, and the set keeps whatever
     * entries were added before the failure. Duplicate array entries collapse into one.
     */
    private synchronized Set<String> readStringSet(final String key) {
        final Set<String> set = new HashSet<>();
        final String stored = SettingsHub.getInstance().getString(this.context, key, null);

        if (stored != null) {
            try {
                final JSONArray jsonArray = new JSONArray(stored);
                int n = 0;
                // The loop ends at the array length, and it also ends after one element whenever
                // Apptimize.controlFlag is non-zero.
                do {
                    if (n == jsonArray.length()) {
                        break;
                    }
                    set.add(jsonArray.getString(n));
                    ++n;
                } while (Apptimize.controlFlag == 0);
            }
            catch (JSONException ex) {
                Log2.logErrorThrowable(ConfigSnapshotStore.TAG, ConfigSnapshotStore.strings[35], ex);
            }
        }
        return set;
    }

    private synchronized void storeValue(final String key, final String value) {
        SettingsHub.getInstance().putString(this.context, key, value);
    }

    /**
     * A key that is absent or not an array gives an empty set; an element that cannot be read as a
     * string is logged and skipped, unlike readStringSet, which stops at the first bad element.
     */
    private static Set<String> parseStringSet(final JSONObject jsonObject, final String key) {
        final Set<String> set = new HashSet<>();
        final JSONArray optJSONArray = jsonObject.optJSONArray(key);
        if (optJSONArray != null) {
            int n = 0;
            do {
                if (n == optJSONArray.length()) {
                    break;
                }
                try {
                    set.add(optJSONArray.getString(n));
                }
                catch (JSONException ex) {
                    Log2.logErrorThrowable(ConfigSnapshotStore.TAG, ConfigSnapshotStore.strings[32], ex);
                }
                ++n;
            } while (Apptimize.controlFlag == 0);
        }
        return set;
    }

    /**
     * Sends the loaded primary value as a PREVIOUS_SNAPSHOT event, with an empty map when the
     * value is empty, then clears primarySnapshot so repeated calls send it only once.
     */
    public void flushPending(final SessionManager sessionManager) {
        if (this.primarySnapshot != null) {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            if (this.primarySnapshot.getValue() != null && this.primarySnapshot.getValue().length() > 0) {
                hashMap.put(ConfigSnapshotStore.strings[31], this.primarySnapshot.getValue());
            }
            sessionManager.getEvents().dispatch(EventKeys.PREVIOUS_SNAPSHOT, hashMap);
            this.primarySnapshot = null;
        }
        // A non-empty reason is sent with a DISABLED event; while Apptimize.controlFlag is zero
        // the method returns here, so the flag-only DISABLED event below is sent only when there
        // is no reason.
        if (this.reason != null && this.reason.length() != 0) {
            final HashMap<String, String> hashMap2 = new HashMap<String, String>();
            hashMap2.put(ConfigSnapshotStore.strings[30], this.reason);
            sessionManager.getEvents().dispatch(EventKeys.DISABLED, hashMap2);
            if (Apptimize.controlFlag == 0) {
                return;
            }
        }
        if (this.disabled) {
            sessionManager.getEvents().dispatch(EventKeys.DISABLED, null);
        }
    }

    /**
     * Passes each file in the snapshot directory whose name starts with one of three prefixes to
     * SnapshotLoader.loadSnapshot, using the file name as the key. Nothing happens for a missing
     * or empty directory, and the scan stops after the first file when Apptimize.controlFlag is
     * non-zero.
     */
    public static void removeStaleCaches(final Context context, final SessionManager sessionManager) {
        final File[] listFiles = SnapshotLoader.getSnapshotDir(context).listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int length = listFiles.length, i = 0; i < length; ++i) {
                final File file = listFiles[i];
                if (file.getName().startsWith(ConfigSnapshotStore.strings[8]) || file.getName().startsWith(ConfigSnapshotStore.strings[7]) || file.getName().startsWith(ConfigSnapshotStore.strings[9])) {
                    SnapshotLoader.loadSnapshot(context, sessionManager, file.getName());
                }
                if (Apptimize.controlFlag != 0) {
                    break;
                }
            }
        }
    }

    // Decodes the string table
    static {
        // Each of the 42 entries is built by XOR-ing every char of its source with a key that
        // cycles by position modulo 5, then interned; TAG is set after the table.
        final String[] decoded = new String[42];
        for (int sDataIndex = 0; sDataIndex < decoded.length; ++sDataIndex) {
            final String sSplitSourceString = "";
            final char[] charArray = sSplitSourceString.toCharArray();
            final int length = charArray.length;
            for (int sCharArrayIndex = 0; length > sCharArrayIndex; ++sCharArrayIndex) {
                final char c = charArray[sCharArrayIndex];

                final int key;
                if (sCharArrayIndex % 5 == 0) {
                    key = 105;
                } else if (sCharArrayIndex % 5 == 1) {
                    key = 84;
                } else if (sCharArrayIndex % 5 == 2) {
                    key = 8;
                } else if (sCharArrayIndex % 5 == 3) {
                    key = 59;
                } else {
                    key = 26;
                }
                charArray[sCharArrayIndex] = (char) (c ^ key);
            }

            decoded[sDataIndex] = new String(charArray).intern();
        }
        strings = decoded;

        TAG = ConfigSnapshotStore.class.getSimpleName();
    }
}
