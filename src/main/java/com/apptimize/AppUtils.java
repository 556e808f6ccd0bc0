/*
 * Static helpers that read facts about the host app and device: a stored anonymous id and user id,
 * whether the app version differs from a stored one, the current activity, whether the app counts
 * as debuggable, CPU ABI tests, clipboard text, process names and version strings. Stored values
 * are read and written through SettingsHub, and package facts come through getPackageInfo, which a
 * countdown in BuildFlags can force to fail. The version, debuggable and ABI answers are cached in
 * static fields after their first computation and are never reset. Most literal text comes from
 * the strings table, which the static initializer fills before the signature subject set is built
 * from its last three entries.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; the caches below are class-wide, so every caller in the process sees the
 * same answers.
 */
public class AppUtils {
    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Filled once by the static initializer near the end of the class with 56 entries, so every
     * index used by the methods must stay below 56.
     */
    private static final String[] strings;

    /**
     * Looks up the stored id first; only when none is stored does it run an edit, and it returns
     * whatever the reference holds once that edit returns.
     */
    public static String getAnonymousUserId(Context context, SessionManager sessionManager) {
        Context appContext = context.getApplicationContext();
        // The reference lets the FakeGuidStore hand a value back out of the edit call, which a
        // plain local variable could not receive from another object.
        final AtomicReference<String> guidReference = new AtomicReference(null);
        guidReference.set(SettingsHub.getInstance().getString(appContext, strings[31], null));
        if (guidReference.get() == null) {
            SettingsHub.getInstance().edit(appContext, new FakeGuidStore(guidReference));
        }
        return guidReference.get();
    }

    //region First version check

    private static Boolean versionMissing = null;
    /**
     * Both versionMissing and versionChanged stay null until checkVersion first runs; after that
     * the same answers are returned for the rest of the process.
     */
    private static Boolean versionChanged = null;

    /**
     * True only when no stored version was found the first time the check ran.
     */
    public static boolean isFirstRun(Context context, SessionManager sessionManager) {
        if (versionMissing == null) {
            checkVersion(context, sessionManager);
        }
        return versionMissing;
    }

    public static boolean isVersionChanged(Context context, SessionManager sessionManager) {
        if (versionChanged == null) {
            checkVersion(context, sessionManager);
        }
        return versionChanged;
    }

    /**
     * Compares the current "name code" string with the stored one and records the outcome in the
     * two flags; for example, stored "1.2 12" and current "1.3 13" give versionMissing false and
     * versionChanged true, and the current string is saved.
     */
    private static void checkVersion(Context context, SessionManager sessionManager) {
        // Both flags are set before the lookup so an early return still leaves them non-null;
        // isFirstRun and isVersionChanged unbox them and would throw on null.
        versionMissing = false;
        versionChanged = false;
        String currentVersion;
        try {
            currentVersion = getVersionNameVersionCode(context);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // On failure both flags stay false, so a broken package lookup reads as neither first
            // run nor version change.
            Log2.logErrorThrowable(TAG, strings[35], e);
            return;
        }
        String storedVersion = SettingsHub.getInstance().getString(context, strings[33], null);
        versionMissing = storedVersion == null;

        // The whole string is compared, so a change in either the version name or the version code
        // counts as a change.
        if (storedVersion == null || !currentVersion.equals(storedVersion)) {
            versionChanged = true;
            SettingsHub.getInstance().putString(context, strings[34], currentVersion);
        }
    }

    public static String getStoredUserId(Context context) {
        return SettingsHub.getInstance().getString(context, strings[52], null);
    }

    /**
     * The write is handed to UserIdPreferenceWriter through SettingsHub.edit rather than done
     * here.
     */
    public static void saveUserId(Context context, String userId) {
        SettingsHub.getInstance().edit(context, new UserIdPreferenceWriter(userId));
    }

    //endregion

    //region Focus test

    public static boolean isOnMainThread() {
        // A thread without a looper gets null from myLooper, so it never counts as the main
        // thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * False both when no activity can be found and when the found activity's window lacks focus.
     */
    public static boolean hasFocusedActivity(Context context) {
        Activity activity = findCurrentActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Tries the cheap cases first: the context itself, then one level of base context; deeper
     * wrapper chains are not unwrapped and fall through to the reflective lookup.
     */
    @SuppressWarnings({"JavaReflectionInvocation", "unchecked"})
    public static Activity findCurrentActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        // When beginReflection refuses, no reflection happens and null is returned; endReflection
        // runs only after a successful begin, keeping the two calls paired.
        if (!ApptimizeRuntime.beginReflection()) {
            return null;
        }

        Activity activity = null;
        try {
            // Looks up the record map through reflection and takes the activity of the first record whose flag is off
            Class<?> holderClass = Class.forName(strings[21]);
            // The method is invoked with a null receiver, so it must be a static method taking no
            // arguments.
            Object holder = holderClass.getMethod(strings[24]).invoke(null);
            Field recordsField = holderClass.getDeclaredField(strings[22]);
            recordsField.setAccessible(true);
            Object records = recordsField.get(holder);
            if (records != null) {
                // The first matching record is taken in the map's own iteration order, so with
                // several eligible records the choice depends on that order.
                for (Object record : ((Map<?, ?>) records).values()) {
                    Class<?> recordClass = record.getClass();
                    Field flagField = recordClass.getDeclaredField(strings[27]);
                    flagField.setAccessible(true);
                    if (!flagField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(strings[25]);
                        activityField.setAccessible(true);
                        // A value that is not an Activity throws ClassCastException here, before
                        // the assignment, so activity stays null.
                        activity = (Activity) activityField.get(record);
                        break;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Each failure is logged as a warning with its own message and the method returns null
            // instead of throwing.
            Log2.logWarningThrowable(TAG, strings[19], e);
        } catch (NoSuchFieldException e) {
            Log2.logWarningThrowable(TAG, strings[23], e);
        } catch (IllegalAccessException e) {
            Log2.logWarningThrowable(TAG, strings[16], e);
        } catch (InvocationTargetException e) {
            Log2.logWarningThrowable(TAG, strings[20], e);
        } catch (NoSuchMethodException e) {
            Log2.logWarningThrowable(TAG, strings[26], e);
        } catch (ClassCastException e) {
            Log2.logWarningThrowable(TAG, strings[17], e);
        } catch (NullPointerException e) {
            Log2.logWarningThrowable(TAG, strings[18], e);
        } catch (Exception e) {
            Log2.logWarningThrowable(TAG, strings[15], e);
        } finally {
            // Runs on every path after a successful begin, including every caught failure.
            ApptimizeRuntime.endReflection();
        }

        return activity;
    }

    //endregion

    //region Debug test

    private static Boolean debuggableCache = null;

    /**
     * Synchronized so the check runs at most once; the sessionManager of that first call is the
     * only one that can receive mismatch events.
     */
    public synchronized static boolean isDebuggable(Context context, SessionManager sessionManager) {
        if (debuggableCache == null) {
            debuggableCache = checkDebuggable(context, sessionManager);
        }
        return debuggableCache;
    }

    private static boolean checkDebuggable(Context context, SessionManager sessionManager) {
        // An app marked debuggable is accepted right away
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            // Any lookup failure makes the app count as not debuggable.
            packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log2.logDebugThrowable(TAG, strings[44], e);
            return false;
        }

        // Accept any signing certificate whose subject holds all expected parts
        CertificateFactory certFactory;
        try {
            // If this certificate type is unavailable, no signature can be checked and the result
            // is false.
            certFactory = CertificateFactory.getInstance(strings[45]);
        } catch (CertificateException e) {
            Log2.logDebugThrowable(TAG, strings[47], e);
            return false;
        }
        // Each signing certificate is tried in turn; one that fails to parse is logged and
        // skipped, and true is returned at the first match.
        for (Signature signature : packageInfo.signatures) {
            try {
                // The signature bytes are parsed as an encoded certificate and cast to
                // X509Certificate.
                X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                // getName returns the RFC 2253 form, whose parts are separated by commas without
                // spaces, so "CN=a,O=b" becomes {"CN=a", "O=b"}.
                Set<String> actualSubjectParts = new HashSet<>(Arrays.asList(certificate.getSubjectX500Principal().getName().split(",")));
                // Order does not matter and extra subject parts are allowed; only all three
                // expected parts must be present.
                if (actualSubjectParts.containsAll(signatureSubjectParts)) {
                    return true;
                }

                // Report a debuggable package whose certificate did not match
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    // Without a session manager the mismatch is not reported; otherwise one event
                    // is sent per mismatched certificate.
                    if (sessionManager != null) {
                        sessionManager.getEvents().dispatch(EventKeys.CERTIFICATE_MISMATCH, new CertificateEvent(certificate));
                    }
                }
            } catch (CertificateException e) {
                Log2.logDebugThrowable(TAG, strings[46], e);
            }
        }
        return false;
    }

    //endregion

    public static String resolveDeviceName(ApptimizeOptions options, String appId) {
        // An explicit name from the options always wins over the generated one.
        String deviceName = options.getDeviceName();
        if (deviceName == null) {
            String model = Build.MODEL;
            // Model plus the first six characters of the app id, e.g. "Pixel 7" and "AbCdEf123"
            // give "Pixel 7 AbCdEf"; an app id shorter than six characters makes substring throw.
            deviceName = model + " " + appId.substring(0, 6);
        }
        return deviceName;
    }

    //region DeviceInfo

    public static JSONObject buildDeviceInfo(Context context, boolean flagValue) throws JSONException {
        // Five fields: two fixed table values, the OS release, the caller's flag and the app
        // version name from getVersionName.
        JSONObject deviceInfoJson = new JSONObject();

        deviceInfoJson.put(strings[6], strings[7]);
        deviceInfoJson.put(strings[4], strings[9]);
        deviceInfoJson.put(strings[10], android.os.Build.VERSION.RELEASE);
        deviceInfoJson.put(strings[8], flagValue);
        deviceInfoJson.put(strings[5], getVersionName(context));

        return deviceInfoJson;
    }

    /**
     * Computed once and reused; later calls return the cached value.
     */
    public static String getCpuAbi() {
        if (cpuAbiCache != null) {
            return cpuAbiCache;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbiCache = Build.CPU_ABI;
        } else {
            // The first supported ABI is the device's preferred one.
            cpuAbiCache = Build.SUPPORTED_ABIS[0];
        }
        return cpuAbiCache;
    }

    public static boolean isAbiFamilyMatch() {
        String cpuABI = getCpuAbi();
        // True when the ABI equals one table value or starts with another.
        return cpuABI.equals(strings[29]) || cpuABI.startsWith(strings[30]) ;
    }

    public static boolean hasAbiSuffix() {
        return getCpuAbi().endsWith(strings[38]);
    }

    public static boolean isCompatibleAbi() {
        // Requires one prefix, rejects one exact value, and then rejects anything isAbiFamilyMatch
        // accepts.
        if (!getCpuAbi().startsWith(strings[42]) || getCpuAbi().equals(strings[43])) {
            return false;
        }

        return !isAbiFamilyMatch();
    }

    public static boolean isExactAbi() {
        return getCpuAbi().equals(strings[0]);
    }

    private static ClipData readClipboard(final Context context) {
        // When the runtime has the clipboard disabled, nothing is read and null is returned.
        if (ApptimizeRuntime.isClipboardDisabled()) {
            return null;
        }

        // On the main thread the clipboard is read directly; any other thread blocks below until a
        // separate reader thread finishes.
        if (AppUtils.isOnMainThread()) {
            try {
                // A missing clipboard service is logged and treated as no clip.
                final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(strings[48]);
                if (clipboard == null) {
                    Log2.logWarning(TAG, strings[50]);
                    return null;
                }
                // May be null when the clipboard holds nothing.
                return clipboard.getPrimaryClip();
            } catch (SecurityException e) {
                // A denied read is logged and, like a NullPointerException, ends in a null result.
                Log2.logWarning(TAG, strings[49]);
            } catch (NullPointerException e) {
                // Treated as an empty clipboard
            }
            return null;
        } else {
            // Off the main thread the clipboard is read on a separate thread
            final AtomicReference<ClipData> clipDataReference = new AtomicReference(null);
            // The reader thread stores its result in clipDataReference, which is read only after
            // join returns.
            Thread worker = new ClipboardReaderThread(context, clipDataReference);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Log2.logInfo(TAG, strings[51]);
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for callers to see.
                Thread.currentThread().interrupt();
                return null;
            }
            return clipDataReference.get();
        }
    }

    public static String getClipboardText(Context context) {
        // Only the first clip item is used; later items are ignored.
        ClipData clipData = readClipboard(context);
        if ((clipData != null) && (clipData.getItemCount() != 0)) {
            // getText is null for an item that carries no text, such as a URI or an intent, so
            // such a clip gives null.
            CharSequence text = clipData.getItemAt(0).getText();
            return (text == null) ? null : text.toString();
        } else {
            Log2.logInfo(TAG, strings[28]);
            return null;
        }
    }

    /**
     * Compares the app's default process name with the name of the process this code runs in; any
     * failure gives false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, 0);
            String currentProcessName = getCurrentProcessName(context);
            // getCurrentProcessName returns "" when it cannot tell, which never equals a real
            // process name, so that case also gives false.
            return packageInfo.applicationInfo.processName.equals(currentProcessName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log2.logDebug(TAG, strings[11]);
        }
        return false;
    }

    /**
     * True as soon as one declared activity runs in a process other than the app's default one.
     */
    public static boolean hasActivityInOtherProcess(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            // A null activities array throws NullPointerException here, which the RuntimeException
            // catch below turns into true.
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log2.logDebug(TAG, strings[32]);
        }
        // Every lookup failure answers true.
        return true;
    }

    public static String getCurrentProcessName(Context baseContext) {
        // A null manager throws NullPointerException here; isMainProcess catches it as a
        // RuntimeException.
        ActivityManager manager = (ActivityManager) baseContext.getSystemService(strings[14]);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();

        if (runningProcesses == null) {
            Log2.logWarning(TAG, strings[13]);
            return "";
        }

        // The entry whose pid equals this process's pid names the current process; "" is returned
        // when the list is null or has no such entry.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }

        Log2.logWarning(TAG, strings[12]);
        return "";
    }

    /**
     * Returns the process a declared service runs in, or "" when the service is not declared or
     * the lookup fails.
     */
    public static String getServiceProcessName(Context context, String serviceName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    // ServiceInfo.name is the service's fully qualified class name, so serviceName
                    // must be given in that form.
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName)) {
                        return serviceInfo.processName;
                    }
                }
            }
            Log2.logWarning(TAG, strings[41] + serviceName + strings[40]);
            return "";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log2.logDebug(TAG, strings[39]);
            return "";
        }
    }

    public static String getVersionName(Context context) {
        // The table default is kept only when the lookup throws; a package without a version name
        // yields null.
        String version = strings[36];
        try {
            PackageInfo pinfo = getPackageInfo(context, 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log2.logErrorThrowable(TAG, strings[37], e);
        }
        return version;
    }

    /**
     * returns the app's version name and version code, separated by a space
     */
    private static String getVersionNameVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // Joins name and code with a space, e.g. "2.1" and 37 give "2.1 37"; a missing name gives
        // "null 37".
        PackageInfo pinfo = getPackageInfo(context, 0);
        return pinfo.versionName + " " + pinfo.versionCode;
    }

    public static String getDeviceManufacturerModel() {
        String manufacturer = Build.MANUFACTURER;
        // Only a lowercase first letter is raised, e.g. "samsung" becomes "Samsung"; an empty
        // manufacturer makes charAt(0) throw.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        // The API level as decimal text, e.g. 33 gives "33".
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }
    //endregion

    public static boolean isExplicitlyEnabled(Activity activity) {
        // Null gives false; otherwise the annotation is looked up on the activity's runtime class.
        return activity != null &&
                activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Created once during class initialization; null when getMainLooper returns null, and
     * runOnMainThread then uses the worker pool.
     */
    private static final Handler mainHandler =
            (Looper.getMainLooper() == null) ? null : new Handler(Looper.getMainLooper());

    /**
     * Runs the given runnable on the main GUI thread, or on the worker pool when there is no main looper.
     *
     * @param runnable  the task to run
     */
    static public void runOnMainThread(FlagHolder runnable) {
        // The task is always queued, even when the caller is already on the main thread, so this
        // returns before the task runs.
        ExecutorRunnable task = new ExecutorRunnable(runnable);
        if (mainHandler != null) {
            mainHandler.post(task);
            return;
        }
        WorkerPool.executor.submit(task);
    }

    public static File getExternalDataFile() {
        // The returned policy is the previous one, which the finally block restores so the relaxed
        // policy does not outlive this call.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), strings[1]);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static void tagThreadStats() {
        // Thread ids are longs, so the cast keeps only the low 32 bits and a large id can come out
        // negative.
        int tag = (int)Thread.currentThread().getId();
        // Tags between -256 and -1 are not used
        while (tag >= -256 && tag <= -1) {
            // Those values are reserved by the platform for system use; for example -200 becomes
            // -100 and then 0, and -256 becomes -156, -56, then 44.
            tag += 100;
        }
        TrafficStats.setThreadStatsTag(tag);
    }

    /**
     * Puts the delimiter only between elements, e.g. ["a","b","c"] with ", " gives "a, b, c"; an
     * empty collection gives "".
     */
    public static String join(Collection<String> col, String delim) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = col.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(delim);
            }
        }
        return sb.toString();
    }

    public static Date toDate(Long count) {
        // Passes null as the second constructor argument.
        return new TimestampDate(count, null);
    }

    /**
     * A positive countdown is lowered on each call and the call that brings it to 0 throws; for
     * example 3 lets two calls through and fails the third. A countdown of 0 or less never fails,
     * and callers catch the RuntimeException together with NameNotFoundException.
     */
    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        // Fails on purpose once the countdown reaches zero
        if (BuildFlags.packageInfoFailCountdown > 0 &&
                --BuildFlags.packageInfoFailCountdown == 0)
        {
            Log2.logError(TAG, strings[3]);
            throw new RuntimeException(strings[2]);
        }
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    static {
        // caseIndex starts at -1 so the first pass lands in the default branch and fills slot 0;
        // each pass fills the next slot and moves caseIndex on, 56 passes in all.
        int caseIndex = -1;
        String encrypted = "";
        String[] stringArray = new String[56];
        do {
            // Each character is XORed with a repeating five-value key
            char[] charArray = encrypted.toCharArray();
            int charArrayLength = charArray.length;
            int k = 0;
            while (k < charArrayLength) {
                char toDecrypt = charArray[k];
                char key;
                switch (k % 5) {
                    case 0:
                        key = 0x45;
                        break;
                    case 1:
                        key = 0x2B;
                        break;
                    case 2:
                        key = 0x42;
                        break;
                    case 3:
                        key = 0x11;
                        break;
                    default:
                        key = 0x2;
                }
                charArray[k] = (char) (toDecrypt ^ key);
                k++;
            }
            // intern makes equal entries share one instance.
            String decrypted = new String(charArray).intern();
            //noinspection ConstantConditions
            switch (caseIndex) {
                default:
                    stringArray[0] = decrypted;
                    caseIndex = 0;
                    encrypted = "";
                    // continue goes to the loop condition, which is always true, and starts the
                    // next pass.
                    continue;
                case 0:
                    stringArray[1] = decrypted;
                    caseIndex = 1;
                    encrypted = "";
                    continue;
                case 1:
                    stringArray[2] = decrypted;
                    caseIndex = 2;
                    encrypted = "";
                    continue;
                case 2:
                    stringArray[3] = decrypted;
                    caseIndex = 3;
                    encrypted = "";
                    continue;
                case 3:
                    stringArray[4] = decrypted;
                    caseIndex = 4;
                    encrypted = "";
                    continue;
                case 4:
                    stringArray[5] = decrypted;
                    caseIndex = 5;
                    encrypted = "";
                    continue;
                case 5:
                    stringArray[6] = decrypted;
                    caseIndex = 6;
                    encrypted = "";
                    continue;
                case 6:
                    stringArray[7] = decrypted;
                    caseIndex = 7;
                    encrypted = "";
                    continue;
                case 7:
                    stringArray[8] = decrypted;
                    caseIndex = 8;
                    encrypted = "";
                    continue;
                case 8:
                    stringArray[9] = decrypted;
                    caseIndex = 9;
                    encrypted = "";
                    continue;
                case 9:
                    stringArray[10] = decrypted;
                    caseIndex = 10;
                    encrypted = "";
                    continue;
                case 10:
                    stringArray[11] = decrypted;
                    caseIndex = 11;
                    encrypted = "";
                    continue;
                case 11:
                    stringArray[12] = decrypted;
                    caseIndex = 12;
                    encrypted = "";
                    continue;
                case 12:
                    stringArray[13] = decrypted;
                    caseIndex = 13;
                    encrypted = "";
                    continue;
                case 13:
                    stringArray[14] = decrypted;
                    caseIndex = 14;
                    encrypted = "";
                    continue;
                case 14:
                    stringArray[15] = decrypted;
                    caseIndex = 15;
                    encrypted = "";
                    continue;
                case 15:
                    stringArray[16] = decrypted;
                    caseIndex = 16;
                    encrypted = "";
                    continue;
                case 16:
                    stringArray[17] = decrypted;
                    caseIndex = 17;
                    encrypted = "";
                    continue;
                case 17:
                    stringArray[18] = decrypted;
                    caseIndex = 18;
                    encrypted = "";
                    continue;
                case 18:
                    stringArray[19] = decrypted;
                    caseIndex = 19;
                    encrypted = "";
                    continue;
                case 19:
                    stringArray[20] = decrypted;
                    caseIndex = 20;
                    encrypted = "";
                    continue;
                case 20:
                    stringArray[21] = decrypted;
                    caseIndex = 21;
                    encrypted = "";
                    continue;
                case 21:
                    stringArray[22] = decrypted;
                    caseIndex = 22;
                    encrypted = "";
                    continue;
                case 22:
                    stringArray[23] = decrypted;
                    caseIndex = 23;
                    encrypted = "";
                    continue;
                case 23:
                    stringArray[24] = decrypted;
                    caseIndex = 24;
                    encrypted = "";
                    continue;
                case 24:
                    stringArray[25] = decrypted;
                    caseIndex = 25;
                    encrypted = "";
                    continue;
                case 25:
                    stringArray[26] = decrypted;
                    caseIndex = 26;
                    encrypted = "";
                    continue;
                case 26:
                    stringArray[27] = decrypted;
                    caseIndex = 27;
                    encrypted = "";
                    continue;
                case 27:
                    stringArray[28] = decrypted;
                    caseIndex = 28;
                    encrypted = "";
                    continue;
                case 28:
                    stringArray[29] = decrypted;
                    caseIndex = 29;
                    encrypted = "";
                    continue;
                case 29:
                    stringArray[30] = decrypted;
                    caseIndex = 30;
                    encrypted = "";
                    continue;
                case 30:
                    stringArray[31] = decrypted;
                    caseIndex = 31;
                    encrypted = "";
                    continue;
                case 31:
                    stringArray[32] = decrypted;
                    caseIndex = 32;
                    encrypted = "";
                    continue;
                case 32:
                    stringArray[33] = decrypted;
                    caseIndex = 33;
                    encrypted = "";
                    continue;
                case 33:
                    stringArray[34] = decrypted;
                    caseIndex = 34;
                    encrypted = "";
                    continue;
                case 34:
                    stringArray[35] = decrypted;
                    caseIndex = 35;
                    encrypted = "";
                    continue;
                case 35:
                    stringArray[36] = decrypted;
                    caseIndex = 36;
                    encrypted = "";
                    continue;
                case 36:
                    stringArray[37] = decrypted;
                    caseIndex = 37;
                    encrypted = "";
                    continue;
                case 37:
                    stringArray[38] = decrypted;
                    caseIndex = 38;
                    encrypted = "";
                    continue;
                case 38:
                    stringArray[39] = decrypted;
                    caseIndex = 39;
                    encrypted = "";
                    continue;
                case 39:
                    stringArray[40] = decrypted;
                    caseIndex = 40;
                    encrypted = "";
                    continue;
                case 40:
                    stringArray[41] = decrypted;
                    caseIndex = 41;
                    encrypted = "";
                    continue;
                case 41:
                    stringArray[42] = decrypted;
                    caseIndex = 42;
                    encrypted = "";
                    continue;
                case 42:
                    stringArray[43] = decrypted;
                    caseIndex = 43;
                    encrypted = "";
                    continue;
                case 43:
                    stringArray[44] = decrypted;
                    caseIndex = 44;
                    encrypted = "";
                    continue;
                case 44:
                    stringArray[45] = decrypted;
                    caseIndex = 45;
                    encrypted = "";
                    continue;
                case 45:
                    stringArray[46] = decrypted;
                    caseIndex = 46;
                    encrypted = "";
                    continue;
                case 46:
                    stringArray[47] = decrypted;
                    caseIndex = 47;
                    encrypted = "";
                    continue;
                case 47:
                    stringArray[48] = decrypted;
                    caseIndex = 48;
                    encrypted = "";
                    continue;
                case 48:
                    stringArray[49] = decrypted;
                    caseIndex = 49;
                    encrypted = "";
                    continue;
                case 49:
                    stringArray[50] = decrypted;
                    caseIndex = 50;
                    encrypted = "";
                    continue;
                case 50:
                    stringArray[51] = decrypted;
                    caseIndex = 51;
                    encrypted = "";
                    continue;
                case 51:
                    stringArray[52] = decrypted;
                    caseIndex = 52;
                    encrypted = "";
                    continue;
                case 52:
                    stringArray[53] = decrypted;
                    caseIndex = 53;
                    encrypted = "";
                    continue;
                case 53:
                    stringArray[54] = decrypted;
                    caseIndex = 54;
                    encrypted = "";
                    continue;
                case 54:
                    stringArray[55] = decrypted;
                    // This break leaves only the switch; the break after the switch then ends the
                    // loop, and it is reached only from this last case because every other case
                    // continues.
                    break;
            }
            break;
        }
        while (true);
        // The final field is assigned only after all 56 slots are filled.
        strings = stringArray;
    }
    /**
     * Must stay below the static block: static initializers run in text order, so placed above it
     * this would read strings while still null and fail at class load. These three entries are the
     * subject parts checkDebuggable requires.
     */
    private static final Set<String> signatureSubjectParts = new HashSet(
            Arrays.asList(new String[] { strings[55], strings[54], strings[53] }));

    /**
     * Filled by the first getCpuAbi call and never cleared afterwards.
     */
    private static String cpuAbiCache = null;
}
