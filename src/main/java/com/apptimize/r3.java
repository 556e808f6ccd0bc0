/*
 * Sets up and runs a process-wide method-hooking runtime, and decides whether it may run on this
 * device. The five-argument a(...) checks the SDK level and device, loads a helper class from a
 * jar it writes to the cache directory, and loads a native library through that helper. It then
 * wraps the helper in a gw held in i and runs self-test hooks before setting f. Callbacks are kept
 * in h (method to a list of h6) and single overrides in k (method to a k6). The first entry for a
 * method asks i to install a native hook, and b(Object, Method, ...) sends each intercepted call
 * to the override or the callbacks. Static flags set by x, C, b(), b(boolean) and a(boolean)
 * decide what u(), p() and the other status getters report.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class r3 {
    /**
     * Failure reason from the latest enable attempt, set through b(String) and read by v(); it is
     * cleared to null at the start of each attempt.
     */
    private static String g;
    /**
     * Set by b(); p() and i() treat false as hooking not requested.
     */
    private static boolean b;
    /**
     * Set only after every step of the five-argument a(...) succeeds; u(), p(), i() and G() depend
     * on it.
     */
    private static boolean f;
    /**
     * Result of the reflected match call made once by a(SessionManager, Context, String, String);
     * exposed through e().
     */
    private static boolean j;
    /**
     * Chooses which permission flag u() reports: false picks l and true picks o; toggled by x()
     * and C().
     */
    private static boolean c;
    private static boolean l;
    private static boolean o;
    /**
     * Volatile because a(Object, Method, Object, Object...) reads it without taking the class lock
     * on whatever thread made the hooked call.
     */
    private static volatile boolean s;
    /**
     * Counter raised before and lowered after each hooked call dispatched through va; r() reports
     * whether its c() is positive.
     */
    private static final vd p;
    /**
     * Callbacks per hooked method; copy-on-write lists let b(Object, Method, ...) iterate outside
     * the class lock while registration changes them.
     */
    private static Map<Method, CopyOnWriteArrayList<h6>> h;
    /**
     * At most one override per method; when present it replaces the callbacks in h for that
     * method.
     */
    private static Map<Method, k6> k;
    /**
     * Helper class loaded from the cached jar; its static methods are called by name to load the
     * native library, run the match call and pass a level.
     */
    private static Class<?> a;
    /**
     * Runtime wrapper built from the helper class; stays null unless the SDK is 21 or higher and
     * the helper loaded, so hook installs are skipped while it is null.
     */
    private static gw i;
    /**
     * One-shot guard for a(SessionManager, Context, String, String), set before its checks so even
     * a failed attempt is never repeated.
     */
    private static boolean d;
    public static String q;
    /**
     * m records that a native-load attempt got past its prechecks, and n records whether a library
     * actually loaded; later calls return n without retrying.
     */
    private static boolean m;
    private static boolean n;
    /**
     * Self-test results written by the test hooks that k() installs; z() also clears t.
     */
    static boolean t;
    static boolean r;
    static boolean e;
    /**
     * Decoded string table indexed by position; every message, class name and method name in this
     * class is read from it.
     */
    private static final String[] u;

    static {
        // Encoded string table, decoded with a rotating XOR key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat; for example position 7 gives 7 % 5 = 2 and uses key 117.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 71;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interned so that equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        u = decoded;

        g = null;
        b = false;
        f = false;
        j = false;
        r3.c = false;
        l = true;
        o = true;
        r3.s = false;
        p = new vd();
        h = new HashMap<>();
        k = new HashMap<>();
        a = null;
        d = false;

        // One of two strings, chosen by t() (SDK 24 or higher), goes through the same five-key XOR
        // sequence to produce the public tag q.
        char[] tagChars = (t() ? "" : "").toCharArray();
        for (int position = 0; position < tagChars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 18;
                    break;
            }
            tagChars[position] = (char) (tagChars[position] ^ key);
        }
        q = new String(tagChars).intern();

        m = false;
        n = false;
        t = false;
        r = false;
        r3.e = false;
    }

    public static synchronized void x() {
        c = true;
    }

    public static synchronized void C() {
        c = false;
    }

    /**
     * Sets the first permission flag; turning it off logs a warning.
     */
    public static void b(boolean value) {
        r3.l = value;
        if (!r3.l) {
            Log2.logWarning(u[41], u[40]);
        }
    }

    /**
     * Sets the second permission flag; turning it off logs a warning.
     */
    public static void a(boolean value) {
        r3.o = value;
        if (!r3.o) {
            Log2.logWarning(u[137], u[138]);
        }
    }

    public static void b() {
        b = true;
    }

    /**
     * Status string from a fixed order of checks: not requested, both flags off, not yet enabled,
     * both on, only l, otherwise only o. For example, with b and f true, l false and o true, the
     * first four checks fail and u[153] is returned.
     */
    public static synchronized String p() {
        if (!b) {
            return u[151];
        }
        if (!l && !o) {
            return u[155];
        }
        if (!f) {
            return u[150];
        }
        if (l && o) {
            return u[152];
        }
        if (l) {
            return u[154];
        }
        return u[153];
    }

    /**
     * False until enabled; after that it returns l when c is false and o when c is true.
     */
    public static synchronized boolean u() {
        if (!f) {
            return false;
        }
        if (!c) {
            return l;
        }
        return o;
    }

    /**
     * True while hooking is requested but the enable sequence has not yet succeeded.
     */
    public static synchronized boolean i() {
        return b && !f;
    }

    public static synchronized boolean G() {
        return f && l;
    }

    public static synchronized boolean E() {
        return l || o;
    }

    public static boolean e() {
        return j;
    }

    public static void h() {
        s = true;
    }

    public static void j() {
        s = false;
    }

    public static boolean r() {
        return p.c() > 0;
    }

    private static boolean g() {
        return false;
    }

    /**
     * Loads the native library at most once per process, picking a candidate by ABI and SDK band.
     * With bootstrap true, the sb.d() and device-blacklist checks are skipped, but SDK above 29
     * still refuses.
     */
    private static boolean a(Context context, SessionManager sessionManager, boolean bootstrap) {
        int guard = h6.b;
        // A non-zero h6.b skips all checks and reports the cached result
        if (guard != 0) {
            return m;
        }
        if (m) {
            return n;
        }
        if (H()) {
            return false;
        }
        // The blacklist reason is logged and dispatched through a(SessionManager, boolean, String)
        // before refusing.
        if (!bootstrap && sb.d()) {
            a(sessionManager, true, u[93]);
            return false;
        }
        if (!bootstrap && s() && a(sessionManager)) {
            return false;
        }
        // Marked before any loading, so if a later step fails, every later call returns n (false)
        // instead of retrying.
        r3.m = true;
        if (g()) {
            sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[88], u[91], Build.BRAND + u[85] + Build.MODEL));
            return false;
        }

        List<String> libraries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // allowThreadDiskWrites returns the previous policy, and the outer finally restores it
        // even when a step returns early.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // Below SDK 21 no candidate is added, so the empty-list check below reports the
            // failure.
            if (s()) {
                r3.a = a(context, u[87], u[57]);
                // A failed helper load returns false without dispatching a failure event.
                if (r3.a == null) {
                    return false;
                }
                gy runtime = new gy(r3.a, sessionManager);
                r3.i = runtime;
                // Each ternary chain picks a library by runtime.r() first, then by SDK band: 23,
                // 24–25, 26–27, 28, else n6. For example, SDK 26 with runtime.r() false takes kc.
                // The labels list is filled in the same order, so labels.get(index) names
                // libraries.get(index).
                if (AppUtils.isAbiFamilyMatch() || AppUtils.hasAbiSuffix()) {
                    // With the suffixed ABI, an extra candidate is added ahead of the general one,
                    // so it is tried first.
                    if (AppUtils.hasAbiSuffix()) {
                        String library = runtime.r() ? u7.b()
                                : o() ? sl.d()
                                : l() ? pv.a()
                                : F() ? kc.a()
                                : w() ? me.d()
                                : n6.b();
                        // An empty string means no variant for this combination, and it is
                        // skipped.
                        if (library.length() > 0) {
                            libraries.add(library);
                            labels.add(runtime.r() ? u[79]
                                    : o() ? u[97]
                                    : l() ? u[72]
                                    : F() ? u[59]
                                    : w() ? u[76]
                                    : u[82]);
                        }
                    }
                    String library = runtime.r() ? u7.c()
                            : o() ? sl.a()
                            : l() ? pv.b()
                            : F() ? kc.d()
                            : w() ? me.b()
                            : n6.c();
                    if (library.length() > 0) {
                        libraries.add(library);
                        labels.add(runtime.r() ? u[73]
                                : o() ? u[98]
                                : l() ? u[68]
                                : F() ? u[96]
                                : w() ? u[61]
                                : u[60]);
                    }
                } else if (AppUtils.isCompatibleAbi() || AppUtils.isExactAbi()) {
                    // For the exact ABI, its specific candidate is likewise queued ahead of the
                    // general one.
                    if (AppUtils.isExactAbi()) {
                        String library = runtime.r() ? u7.d()
                                : o() ? sl.b()
                                : l() ? pv.c()
                                : F() ? kc.b()
                                : w() ? me.a()
                                : n6.d();
                        if (library.length() > 0) {
                            libraries.add(library);
                            labels.add(runtime.r() ? u[63]
                                    : o() ? u[94]
                                    : l() ? u[77]
                                    : F() ? u[66]
                                    : w() ? u[71]
                                    : u[81]);
                        }
                    }
                    String library = runtime.r() ? u7.a()
                            : o() ? sl.c()
                            : l() ? pv.d()
                            : F() ? kc.c()
                            : w() ? me.c()
                            : n6.a();
                    if (library.length() > 0) {
                        libraries.add(library);
                        labels.add(runtime.r() ? u[75]
                                : o() ? u[67]
                                : l() ? u[54]
                                : F() ? u[80]
                                : w() ? u[56]
                                : u[89]);
                    }
                } else {
                    // Neither ABI group matches, so a failure event carrying the CPU ABI is
                    // dispatched.
                    sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[99], u[74], AppUtils.getCpuAbi()));
                    return false;
                }
            }

            if (libraries.isEmpty()) {
                sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[90], u[84], AppUtils.getCpuAbi()));
                return false;
            }

            // Every candidate is written to this one path, overwriting the previous one, and the
            // finally below deletes it whether or not a load succeeded.
            File file = new File(context.getFilesDir().getPath(), u[58]);
            try {
                for (int index = 0; index < libraries.size(); index++) {
                    // The stream is closed before the load call, so the whole library is on disk
                    // when the helper reads it.
                    try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
                        stream.write(rq.a(libraries.get(index)));
                    }
                    p3.a(sessionManager);
                    try {
                        // The helper's static loader gets the file path; the first candidate that
                        // loads sets n and returns. An InvocationTargetException on a non-final
                        // candidate moves on to the next; on the last it is rethrown to the outer
                        // handler. For example, with two candidates, index 0 failing continues and
                        // index 1 failing rethrows.
                        r3.a.getMethod(u[86], String.class).invoke(null, file.getAbsolutePath());
                        n = true;
                        Log2.logDebug(u[64], u[78] + labels.get(index));
                        return true;
                    } catch (InvocationTargetException e) {
                        // Try the next candidate unless this was the last one
                        if (index == libraries.size() - 1) {
                            throw e;
                        }
                    }
                }
                return false;
            } catch (IOException e) {
                sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[70], u[92] + e.getClass().getName() + u[69], Utils.stackTraceToString(e)));
                return false;
            } catch (NoSuchMethodException e) {
                sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[83], u[62], Utils.stackTraceToString(e)));
                return false;
            } catch (IllegalAccessException e) {
                sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[55], u[95], Utils.stackTraceToString(e)));
                return false;
            } catch (InvocationTargetException e) {
                sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[53], u[65], Utils.stackTraceToString(e)));
                return false;
            } finally {
                file.delete();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Records a failure reason, adds the runtime's c() text when there is one, and logs the
     * result.
     */
    private static synchronized void b(String message) {
        r3.g = message;
        if (i != null && i.c() != null) {
            r3.g = r3.g + "" + i.c();
        }
        Log2.logDebug(u[1], u[0] + r3.g);
    }

    public static synchronized String v() {
        return g;
    }

    /**
     * Enable sequence, run in this order: clear the reason, refuse on SDK 21+ when ob.e is set,
     * preload classes, load the native library, run the optional match call, then check
     * i.a(context, dirtySession), the self-test k(), i.b() and up.a(). Each failure stores its own
     * reason through b(String), and f becomes true only when every step passes.
     */
    public static synchronized boolean a(Context context, SessionManager sessionManager, boolean dirtySession, String match, String jars) {
        g = null;
        if (s() && ob.e) {
            b(u[128]);
            return false;
        }
        I();
        if (!a(context, sessionManager, false)) {
            b(u[126]);
            return false;
        }
        // The match call runs at most once per process because of the d guard, even across
        // repeated enable attempts.
        if (match != null) {
            a(sessionManager, context, match, jars);
        }
        if (i != null && i.a()) {
            try {
                if (!i.a(context, dirtySession)) {
                    b(u[124]);
                    return false;
                }
                if (!k()) {
                    b(u[123]);
                    return false;
                }
                if (!i.b()) {
                    b(u[125]);
                    return false;
                }
                up.a();
            } finally {
                // Runs whether the checks pass, fail or throw, so i.d() always follows
                // i.a(context, dirtySession).
                i.d();
            }
            f = true;
            return true;
        }
        b(u[127]);
        return false;
    }

    /**
     * When ob.p is set, logs each line of the named file with a running line counter, sleeping 1
     * ms per line, then deletes the file. Any exception, including an interrupted sleep, is logged
     * and swallowed, and a missing file is ignored.
     */
    public static void a(String filename) {
        int guard = h6.c;
        if (ob.p) {
            try {
                File file = new File(filename);
                if (file.exists()) {
                    Log2.logDebug(u[36], u[34]);
                    try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                        int lineNumber = 0;
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            Log2.logDebug(u[33], u[31] + lineNumber++ + "" + line);
                            TimeUnit.MILLISECONDS.sleep(1L);
                            if (guard != 0) {
                                break;
                            }
                        }
                    }
                    file.delete();
                }
            } catch (Exception e) {
                Log2.logDebug(u[32], u[35] + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Loads and initializes a fixed set of classes by name; the first failure skips the rest
     * without any report.
     */
    private static void I() {
        try {
            Class.forName(u[13]);
            Class.forName(u[19]);
            Class.forName(u[18]);
            Class.forName(u[26]);
            Class.forName(u[16]);
            Class.forName(u[30]);
            Class.forName(u[11]);
            Class.forName(u[29]);
            Class.forName(u[6]);
            Class.forName(u[22]);
            Class.forName(u[10]);
            Class.forName(u[24]);
            Class.forName(u[25]);
            Class.forName(u[17]);
            Class.forName(u[20]);
            Class.forName(u[4]);
            Class.forName(u[14]);
            Class.forName(u[15]);
            Class.forName(u[8]);
            Class.forName(u[5]);
            Class.forName(u[28]);
            Class.forName(u[3]);
            Class.forName(u[7]);
            Class.forName(u[9]);
            Class.forName(u[27]);
            Class.forName(u[21]);
            Class.forName(u[2]);
            Class.forName(u[12]);
            Class.forName(u[23]);
        } catch (Exception e) {
        }
    }

    /**
     * When hooking is not enabled, clears t and, on SDK 21+, requests garbage collection; the
     * thrown exception only routes control into the catch.
     */
    static void z() {
        try {
            if (!u()) {
                throw new Exception();
            }
        } catch (Exception e) {
            if (s()) {
                Runtime.getRuntime().gc();
            }
            t = false;
        }
    }

    /**
     * Self-test: it installs test hooks, calls their targets so the hooks can set t, r and e, then
     * removes the calendar hooks. The first test hooks a one-parameter uv method with il and calls
     * uv's accessor.
     */
    private static boolean k() {
        try {
            a(uv.class.getDeclaredMethod("", String.class), new il(), 1, false);
            uv._access$300(u[111]);
            boolean checkCalendar = true;
            // On SDK 21–23 the i9 hook is installed and setGregorianChange is called with the hook
            // registered and again after removal. The second calendar test then runs only if h6.c
            // is non-zero; on other SDKs it always runs.
            if (y() || o()) {
                Method method = GregorianCalendar.class.getDeclaredMethod(u[116]);
                h6 hook = a(method, new i9(), 0, false);
                new GregorianCalendar().setGregorianChange(new Date());
                b(method, hook);
                new GregorianCalendar().setGregorianChange(new Date());
                checkCalendar = h6.c != 0;
            }
            if (checkCalendar) {
                // The hook is placed on a two-int method, and a no-argument method is invoked
                // reflectively to reach it. Accessibility is forced on and then restored, and any
                // failure clears t.
                Method method = GregorianCalendar.class.getDeclaredMethod(u[112], int.class, int.class);
                Method factory = GregorianCalendar.class.getDeclaredMethod(u[115]);
                if (method != null && factory != null) {
                    h6 hook = a(method, new ij(), 0, false);
                    try {
                        boolean factoryAccessible = factory.isAccessible();
                        boolean methodAccessible = method.isAccessible();
                        factory.setAccessible(true);
                        method.setAccessible(true);
                        factory.invoke(new GregorianCalendar());
                        b(method, hook);
                        factory.invoke(new GregorianCalendar());
                        factory.setAccessible(factoryAccessible);
                        method.setAccessible(methodAccessible);
                    } catch (Exception ex) {
                        t = false;
                    }
                }
            }
            // The test hooks record their results in t, r and e
            if (!t) {
                return false;
            }
            return r && r3.e;
        } catch (AssertionError | NoSuchMethodException ex) {
            Log2.logErrorThrowable(u[113], u[114], ex);
            return false;
        }
    }

    /**
     * Runs at most once; it skips when the class named u[50] is found, because Class.forName
     * returns a class or throws. It then loads the native library in bootstrap mode and stores the
     * helper's match result in j.
     */
    public static synchronized void a(SessionManager sessionManager, Context context, String match, String jars) {
        if (d) {
            return;
        }
        d = true;
        try {
            if (Class.forName(u[50]) != null) {
                Log2.logDebug(u[52], u[48]);
                return;
            }
        } catch (ClassNotFoundException e) {
        }
        if (!a(context, sessionManager, true)) {
            Log2.logDebug(u[51], u[49]);
            return;
        }
        j = a(sessionManager, match, jars);
    }

    /**
     * Calls a static two-String method on the helper class and returns its Boolean. Each
     * reflective failure dispatches a HOOK_FAILURE event and returns false.
     */
    private static boolean a(SessionManager sessionManager, String match, String jars) {
        try {
            boolean result = (Boolean) a.getMethod(u[146], String.class, String.class).invoke(null, match, jars);
            Log2.logDebug(u[139], u[145] + result + u[148] + match + u[140] + jars);
            return result;
        } catch (NoSuchMethodException e) {
            sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[144], u[143], Utils.stackTraceToString(e)));
            return false;
        } catch (IllegalAccessException e) {
            sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[142], u[147], Utils.stackTraceToString(e)));
            return false;
        } catch (InvocationTargetException e) {
            sessionManager.getEvents().dispatch(EventKeys.HOOK_FAILURE, new u2(u[141], u[149], Utils.stackTraceToString(e)));
            return false;
        }
    }

    /**
     * Same as a(int) with level -1.
     */
    public static void A() {
        if (ob.r) {
            a(-1);
        }
    }

    /**
     * When ob.r is set, posts an fb through u8.b, logs the current stack, and passes the level to
     * a static helper method; failures are only logged.
     */
    public static void a(int level) {
        if (ob.r) {
            u8.b(new fb());
            Log2.logDebug(u[47], u[46] + Log.getStackTraceString(new Throwable()));
            try {
                a.getMethod(u[43], int.class).invoke(null, level);
            } catch (Exception e) {
                Log2.logDebug(u[45], u[44] + e);
            }
        }
    }

    /**
     * Registers a callback and returns it. The first registration for a method asks the runtime to
     * install the hook, unless an override in k already did; the list is created even while i is
     * null. When h6.b is non-zero, nothing is registered and b7.b is flipped.
     */
    static synchronized h6 a(Method method, h6 hook, int parameterCount, boolean queueAsync) {
        int guard = h6.b;
        if (guard == 0) {
            if (!r3.h.containsKey(method)) {
                if (r3.i != null && !r3.k.containsKey(method)) {
                    r3.i.a(method, parameterCount, queueAsync);
                }
                r3.h.put(method, new CopyOnWriteArrayList<>());
            }
            r3.h.get(method).add(hook);
            return hook;
        }
        b7.b = !b7.b;
        return hook;
    }

    /**
     * Ignored unless hooking is enabled; registers with a parameter count of 0.
     */
    public static synchronized void a(Method method, h6 hook) {
        if (!u()) {
            return;
        }
        a(method, hook, 0, false);
    }

    /**
     * Removes one callback; the method entry and native hook go only when its list is empty. On
     * SDK 23 or below, D() keeps the empty list in h, and the native hook stays when i is null or
     * an override is present.
     */
    static synchronized void b(Method method, h6 hook) {
        CopyOnWriteArrayList<h6> hooks = r3.h.get(method);
        if (hooks == null) {
            return;
        }
        hooks.remove(hook);
        if (hooks.size() != 0) {
            return;
        }
        if (D()) {
            return;
        }
        r3.h.remove(method);
        if (i == null) {
            return;
        }
        if (k.containsKey(method)) {
            return;
        }
        i.a(method);
    }

    public static synchronized void f(Method method, h6 hook) {
        if (!u()) {
            return;
        }
        b(method, hook);
    }

    /**
     * Ignored unless enabled; passes the real parameter count, and methods with more than 7
     * parameters are rejected.
     */
    public static synchronized void e(Method method, h6 hook) {
        if (!u()) {
            return;
        }
        Class<?>[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length > 7) {
            throw new IllegalArgumentException(u[42]);
        }
        a(method, hook, parameterTypes.length, false);
    }

    /**
     * Registers only if the method has no entry in h yet, so later callbacks for an already-hooked
     * method are dropped.
     */
    public static synchronized void d(Method method, h6 hook) {
        if (!r3.h.containsKey(method)) {
            a(method, hook);
        }
    }

    public static synchronized void c(Method method, h6 hook) {
        if (!r3.h.containsKey(method)) {
            e(method, hook);
        }
    }

    /**
     * Returns false only when the method is not found; when hooking is disabled, e(...) does
     * nothing but true is still returned.
     */
    public static boolean a(h6 hook, Class<?> hookClass, String hookMethod, Class<?>... parameterTypes) {
        Method method = ReflectionUtils.findMethod(hookClass, hookMethod, parameterTypes);
        if (method == null) {
            return false;
        }
        e(method, hook);
        return true;
    }

    /**
     * Recursively registers every declared method with the given name in the class and each
     * superclass through d(...), ending when getSuperclass() gives null. When h6.c is non-zero,
     * only the first declared method of each class is examined.
     */
    public static void a(Class<?> hookClass, String hookMethod, h6 hook) {
        int guard = h6.c;
        if (hookClass == null) {
            return;
        }
        Method[] declaredMethods = hookClass.getDeclaredMethods();
        int length = declaredMethods.length;
        int index = 0;
        while (index < length) {
            Method method = declaredMethods[index];
            if (method.getName().equals(hookMethod)) {
                d(method, hook);
            }
            index++;
            if (guard != 0) {
                break;
            }
        }
        a(hookClass.getSuperclass(), hookMethod, hook);
    }

    /**
     * Installs or replaces the override for a method; the native hook is requested only when
     * neither map already has the method. If b7.b is set afterwards, h6.b is incremented.
     */
    static synchronized void a(Method method, k6 override) {
        int guard = h6.b;
        if (guard == 0) {
            if (r3.i != null && !r3.k.containsKey(method) && !h.containsKey(method)) {
                r3.i.a(method, 0, false);
            }
            r3.k.put(method, override);
        }
        if (b7.b) {
            guard++;
            h6.b = guard;
        }
    }

    /**
     * Entry point for intercepted calls; while s is set, calls on View targets return
     * defaultResult at once. Otherwise the call goes through va wrapped in a k5, and the finally
     * lowers the p counter even if it throws.
     */
    public static Object a(Object thiz, Method method, Object defaultResult, Object... args) {
        // Views pass through untouched while dispatch is suspended
        if (s && thiz instanceof View) {
            return defaultResult;
        }
        try {
            p.a();
            return va.a(u[156], defaultResult, new k5(method, thiz, args, defaultResult), false);
        } finally {
            p.b();
        }
    }

    /**
     * Reads both maps under the class lock, then runs the handlers outside it. An override's
     * result is returned and the callbacks are skipped; otherwise each callback runs in
     * registration order and defaultResult is returned unchanged. When h6.c is non-zero, only the
     * first callback runs.
     */
    static Object b(Object thiz, Method method, Object defaultResult, Object[] args) {
        int guard = h6.c;
        if (TraceLogger.instance != null) {
            TraceLogger.instance.traceMethod(method, args.length);
        }
        try {
            k6 override;
            CopyOnWriteArrayList<h6> callbacks;
            synchronized (r3.class) {
                override = r3.k.get(method);
                callbacks = h.get(method);
            }
            if (override != null) {
                return override.a(method, thiz, defaultResult);
            }
            if (callbacks != null) {
                Iterator<h6> iterator = callbacks.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    iterator.next().a(method, thiz, args, defaultResult);
                } while (guard == 0);
            }
            return defaultResult;
        } finally {
            // Pairs with traceMethod above so that every traced entry gets an exit, even when a
            // handler throws.
            if (TraceLogger.instance != null) {
                TraceLogger.instance.logExit();
            }
        }
    }

    static boolean s() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Blacklist checks in order; the first that matches is reported and returned. SDK above 29
     * always matches. On SDK 23+, a Build.VERSION field read by name matches when non-zero or
     * unreadable. Devices matched by n() match unless sb.a() holds. Manufacturer prefixes are
     * checked, with two more on SDK 24–25 and two more on SDK 28+.
     */
    static boolean a(SessionManager sessionManager) {
        if (H()) {
            return a(sessionManager, true, u[106]);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (Build.VERSION.class.getField(u[107]).getInt(null) != 0) {
                    return a(sessionManager, true, u[110]);
                }
            } catch (Exception e) {
                return a(sessionManager, true, u[101]);
            }
        }
        if (n()) {
            return a(sessionManager, !sb.a(), u[102]);
        }
        if (Build.MANUFACTURER.toLowerCase().startsWith(u[103])) {
            return a(sessionManager, true, u[105]);
        }
        if (l()) {
            if (Build.MANUFACTURER.toLowerCase().startsWith(u[108])
                    || Build.MANUFACTURER.toLowerCase().startsWith(u[100])) {
                return a(sessionManager, true, u[105]);
            }
        }
        if (!d()) {
            return false;
        }
        if (Build.MANUFACTURER.toLowerCase().startsWith(u[104])
                || Build.MANUFACTURER.toLowerCase().startsWith(u[109])) {
            return a(sessionManager, true, u[105]);
        }
        return false;
    }

    /**
     * Logs and dispatches an o9.h event only when the flag is true, and returns the flag
     * unchanged.
     */
    private static boolean a(SessionManager sessionManager, boolean blackListed, String flagDetected) {
        if (blackListed) {
            Log2.logDebug(u[38], u[37] + flagDetected);
            sessionManager.getEvents().dispatch(o9.h, new u2(flagDetected));
        }
        return blackListed;
    }

    /**
     * Lowercased match: the manufacturer must start with one prefix and the model must contain one
     * of six substrings.
     */
    public static boolean c() {
        String model = Build.MODEL.toLowerCase();
        if (!Build.MANUFACTURER.toLowerCase().startsWith(u[163])) {
            return false;
        }
        return model.contains(u[159])
                || model.contains(u[160])
                || model.contains(u[162])
                || model.contains(u[157])
                || model.contains(u[158])
                || model.contains(u[161]);
    }

    public static boolean n() {
        return q() || c();
    }

    /**
     * Unlike c(), the lowercased manufacturer must equal the string exactly, not just start with
     * it.
     */
    public static boolean q() {
        String model = Build.MODEL.toLowerCase();
        if (!Build.MANUFACTURER.toLowerCase().equals(u[120])) {
            return false;
        }
        return model.contains(u[119])
                || model.contains(u[118])
                || model.contains(u[117])
                || model.contains(u[122])
                || model.contains(u[121]);
    }

    /**
     * SDK bands used to pick library variants and workarounds: y is 21–22, o is 23, l is 24–25, F
     * is 26–27 and w is 28, while s, D, t, d, f and H are open-ended bounds.
     */
    static boolean y() {
        return Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22;
    }

    static boolean o() {
        return Build.VERSION.SDK_INT == 23;
    }

    static boolean D() {
        return Build.VERSION.SDK_INT <= 23;
    }

    static boolean l() {
        return Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25;
    }

    static boolean t() {
        return Build.VERSION.SDK_INT >= 24;
    }

    static boolean F() {
        return Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
    }

    public static boolean w() {
        return Build.VERSION.SDK_INT == 28;
    }

    static boolean d() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean f() {
        return Build.VERSION.SDK_INT > 28;
    }

    static boolean H() {
        return Build.VERSION.SDK_INT > 29;
    }

    /**
     * Returns the helper class, or null on any reflective or I/O failure. On SDK 26+ the thread
     * policy is swapped for q8.a() and restored in finally.
     */
    private static Class<?> a(Context appContext, String bytes, String className) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        if (Build.VERSION.SDK_INT >= 26) {
            StrictMode.setThreadPolicy(q8.a());
        }
        try {
            byte[] src = rq.a(bytes);
            // The jar path is built from className, so an existing file at that path is reused
            // without being rewritten, although the source is still decoded each time.
            File jarFile = new File(appContext.getCacheDir(), u[131] + className + u[135]);
            Object loader;
            if (h6.b != 0) {
                loader = jarFile;
            } else {
                // Write the jar once, via a temp file, then load it through a dex class loader
                if (!jarFile.exists()) {
                    // Written to a temporary file and then renamed, so the final path never holds
                    // a partly written jar.
                    File tmpFile = File.createTempFile(u[134], u[133], appContext.getCacheDir());
                    try (JarOutputStream jarStream = new JarOutputStream(new FileOutputStream(tmpFile))) {
                        jarStream.putNextEntry(new JarEntry(u[132]));
                        jarStream.write(src);
                        jarStream.closeEntry();
                    }
                    tmpFile.renameTo(jarFile);
                }
                // The loader class is found by name and built with the jar path, the cache
                // directory as output directory, null as library path and this class's loader as
                // parent; a method found by name then loads the class.
                loader = Class.forName(u[129])
                        .getConstructor(String.class, String.class, String.class, ClassLoader.class)
                        .newInstance(jarFile.getPath(), appContext.getCacheDir().getAbsolutePath(), null,
                                r3.class.getClassLoader());
            }
            return (Class<?>) loader.getClass().getMethod(u[136], String.class).invoke(loader, u[130]);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    static String B() {
        return u[39];
    }

    /**
     * False until the runtime wrapper exists; afterwards it reports i.a().
     */
    public static boolean m() {
        return i != null ? i.a() : false;
    }

    /**
     * Runs the runtime's d() when one exists; the enable sequence also calls it in its finally.
     */
    public static void a() {
        if (i != null) {
            i.d();
        }
    }
}
