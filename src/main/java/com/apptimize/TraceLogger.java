/*
 * Records a per-thread nesting of traced method entries and lifecycle events, writing one timed
 * line per event to a main trace file, with a second debug file for free-form messages. Each event
 * pushes a frame onto the calling thread's state and logExit pops it, writing the line with its
 * measured cost; events deeper than maxDepth are written at once instead. Method descriptions and
 * trace decisions are cached per Method, and resolved caller names per class. Writes lock on their
 * writer, one delayed flush is posted to the main thread at a time, and the first exception caught
 * in a tracing call turns tracing off for all threads. Labels and file names come from a string
 * table decoded at class load.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logger which records traced method entries and other events to files in the app's files directory.
 *
 * Each event is written as one line holding the thread name, the thread id, the stack depth, the time in
 * <b>microseconds</b> since this TraceLogger was constructed, the cost in microseconds (-1 if unknown),
 * and the event label followed by its description.
 */
public class TraceLogger {
    final static String tag = TraceLogger.class.getSimpleName();

    /**
     * Becomes the same object as singleton once built; the static write helpers go through it and
     * do nothing while it is null.
     */
    public static TraceLogger instance = null;

    public static int state = 0;

    /**
     * Cache the methods seen so far: the description (method.toString()) of each described method,
     * and a flag value (1 if traced, 0 if not) for each checked method.
     */
    private Map<Method, String> methodStrings = new HashMap<Method, String>();
    private Map<Method, Long> methodFlags = new HashMap<Method, Long>();

    /**
     * Main trace output, opened only when tracing is enabled; while null, frame lines and error
     * reports are dropped.
     */
    OutputStreamWriter writer = null;
    /**
     * Opened even when tracing is off; only writeDebug uses it.
     */
    OutputStreamWriter debugWriter = null;

    /**
     * Keeps a second flush from being posted while one is already pending.
     */
    boolean flushScheduled = false;
    /**
     * Bound to the main looper, so scheduled flushes run on the main thread whichever thread wrote
     * the line.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** Caches the caller resolved by resolveCaller() for each class of the given object; null when tracing is off. */
    private static final ConcurrentHashMap<Class<?>, String> classNameCache;
    static {
        // Read once at class load; with tracing off the cache stays null and resolveCaller returns
        // at once without walking the stack.
        classNameCache = (BuildFlags.enabled ? new ConcurrentHashMap<Class<?>, String>() : null);
    }

    // don't trace any more methods if something goes wrong
    private static boolean disabled = false;

    /** Method name which is never traced. */
    private static String ignoredNameDefault = ApptimizeRuntime.versionTag;

    /** Maximum depth whose frames are kept; events on deeper frames are written at once, with a cost of -1. */
    static int maxDepth = 4;

    static int maxFrames = 50;

    private long startNanos = System.nanoTime();
    private static TraceLogger singleton = null;

    /** @return low-cost singleton of the TraceLogger itself */
    public static TraceLogger getInstance(Context context) {
        // The first call builds the logger with the current build flag and stores it in both
        // singleton and instance; later calls return that object and ignore their context.
        if (singleton == null) {
            return (singleton = instance = new TraceLogger(context, BuildFlags.enabled));
        }
        return singleton;
    }

    /** @return newly constructed TraceLogger */
    private TraceLogger(Context context, boolean enabled) {
        // Any failure while opening is logged and swallowed, leaving the affected writer null so
        // its later writes are skipped rather than thrown.
        try {
            if (enabled) {
                Log2.logInfoLocal(tag, strings[16] + context.getFilesDir().getAbsolutePath());
                File file = new File(context.getFilesDir().getAbsolutePath(), strings[21]);
                // Deleting before opening in append mode makes each logger start a new main file
                // instead of extending the last one.
                file.delete();
                writer = new OutputStreamWriter(new FileOutputStream(file, true), strings[20]);
                System.out.println(strings[24] + writer + strings[26] + file);
            }

            Log2.logInfoGated(tag, strings[19] + context.getFilesDir().getAbsolutePath() + "" + strings[23]);
            // The debug file is likewise deleted and reopened, and is opened whatever the build
            // flag says.
            File file = new File(context.getFilesDir().getAbsolutePath(), strings[15]);
            file.delete();
            debugWriter = new OutputStreamWriter(new FileOutputStream(file, true), strings[22]);
            System.out.println(strings[25] + debugWriter + strings[17] + file);
        } catch (Exception e) {
            Log2.logInfoLocalThrowable(tag, strings[18], e);
        }
    }

    public void traceMethod(Method method, int depth) {
        try {
            // Each guard returns without logging anything; isTraced runs last, so the flag cache
            // is only touched for a real method while tracing is live.
            if (!BuildFlags.enabled || disabled || method == null || !isTraced(method))
                return;
            // Pushes an ENTER frame, so the caller must later call logExit exactly once to keep
            // this thread's depth balanced.
            logEvent(TraceAction.ENTER, describeMethod(method));
        } catch (Exception e) {
            // Any exception turns tracing off for all threads through logError.
            logError(e);
        }
    }

    /**
     * Lifecycle events go through the same frame path as method entries, so each one also needs
     * its matching logExit to be written with a cost.
     */
    public void logFinish(Object device) {
        try {
            if (!BuildFlags.enabled || disabled)
                return;
            logEvent(TraceAction.FINISH, describe(device));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void logPause(Object device) {
        try {
            if (!BuildFlags.enabled || disabled)
                return;
            logEvent(TraceAction.PAUSE, describe(device));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void logStart(Object device) {
        try {
            if (!BuildFlags.enabled || disabled)
                return;
            logEvent(TraceAction.START, describe(device));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Accepts only an ActivityTask, so describe resolves it through that type's name.
     */
    public void logResume(ActivityTask device) {
        try {
            if (!BuildFlags.enabled || disabled)
                return;
            logEvent(TraceAction.RESUME, describe(device));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Does nothing until getInstance has built the logger.
     */
    public static void writeDebug(String message) {
        if (instance != null)
            instance.write(message, true);
    }

    /**
     * Goes to the main file, which is null when tracing is off, so the message is then dropped.
     */
    public static void writeMain(String message) {
        if (instance != null)
            instance.write(message, false);
    }

    private void write(String message, boolean useDebugWriter) {
        OutputStreamWriter writer = (useDebugWriter ? debugWriter : this.writer);
        if (writer != null) {
            ThreadState threadState = currentState();
            // Locking the writer keeps lines from different threads whole, and the main writer
            // shares this lock with writeFrame and logError.
            synchronized (writer) {
                try {
                    // Time is written in microseconds since construction; e.g. 2,500,000 ns after
                    // the logger was built gives 2500.
                    String m = threadState.threadName +""+ threadState.threadId +""+
                            threadState.depth +" "+ (System.nanoTime() - startNanos) / 1000L +strings[8] + message;
                    writer.write(m + "\n");
                    // Debug lines are also echoed to the verbose log.
                    if (useDebugWriter)
                        Log2.logVerboseGated(tag, strings[9] + m);
                    scheduleFlush();
                } catch (Exception e) {
                    Log2.logErrorGatedThrowable(tag, strings[10], e);
                }
            }
        }
    }

    private void logEvent(TraceAction action, String description) {
        ThreadState threadState = currentState();
        // While suppressed is positive, events only raise the count and the matching exits lower
        // it, so nested pairs inside a suppressed region write nothing.
        if (threadState.suppressed > 0) {
            ++threadState.suppressed;
        } else {
            pushFrame(threadState, action, description, System.nanoTime());
        }
    }

    public void logExit() {
        try {
            if (!BuildFlags.enabled || disabled)
                return;

            ThreadState threadState = currentState();
            if (threadState.suppressed > 0) {
                --threadState.suppressed;
                return;
            }
            // An exit with no open frame is ignored, so extra logExit calls cannot push depth
            // below zero.
            if (threadState.depth <= 0)
                return;
            int depth = --threadState.depth;
            // Frames at or beyond maxDepth were already written by pushFrame with cost -1, so
            // nothing is left to write.
            if (depth >= maxDepth)
                return;

            // This local shadows the field: it holds the frame's start, which writeFrame then
            // offsets by the logger's own start; e.g. a frame pushed 3,000,000 ns after
            // construction and exited at 4,500,000 ns is written with time 3000 and cost 1500.
            long startNanos = threadState.frames[depth].timestamp;
            long endNanos = System.nanoTime();
            long cost = endNanos - threadState.frames[depth].timestamp;
            writeFrame(threadState.threadName, threadState.threadId,
                    threadState.frames[depth].value, threadState.frames[depth].key, depth, startNanos, cost);
        } catch (Exception e) {
            logError(e);
        }
    }

    private void pushFrame(ThreadState threadState, TraceAction action, String key, long nanotime) {
        int depth = threadState.depth;
        if (depth < maxDepth) {
            // Frame objects are reused per depth slot and allocated only the first time that depth
            // is reached.
            if (threadState.frames[depth] == null) {
                threadState.frames[depth] = new TraceFrame(this, null);
            }
            threadState.frames[depth].value = action;
            threadState.frames[depth].key = key;
            threadState.frames[depth].timestamp = nanotime;
        } else {
            // With maxDepth 4, depths 0 to 3 are kept; a fifth nested event, at depth 4, is
            // written now with the current time and cost -1.
            writeFrame(threadState.threadName, threadState.threadId, action, key, depth, System.nanoTime(), -1);
        }
        // Depth grows even for unkept frames so that logExit's decrement still pairs with this
        // push.
        ++threadState.depth;
    }

    private ThreadState currentState() {
        // State is keyed by thread id and created on first use with the thread's name at that
        // moment; one lock covers both the lookup and the insert.
        Long id = Thread.currentThread().getId();
        ThreadState result;
        synchronized (threadStates) {
            result = threadStates.get(id);
            if (result == null) {
                threadStates.put(id, (result = new ThreadState(this, id, Thread.currentThread().getName())));
            }
        }
        return result;
    }

    private String describeMethod(Method method) {
        String description;
        // Method.toString builds a full signature, so each method's text is computed once and then
        // reused.
        synchronized (methodStrings) {
            description = methodStrings.get(method);
            if (description == null) {
                methodStrings.put(method, (description = method.toString()));
            }
        }
        return description;
    }

    private String describe(Object device) {
        try {
            // Types are tested in this order; any other object, null included, reaches the
            // reflective branch, where an exception yields the fixed fallback label.
            if (device instanceof FlagHolder) {
                return ((FlagHolder)device).getDescription();
            } else if (device instanceof ValueProvider) {
                return ((ValueProvider)device).getName();
            } else if (device instanceof ActivityTask) {
                return ((ActivityTask)device).getName();
            } else {
                // Describes a public method of the object's class, looked up by a fixed name from
                // the table, rather than the object itself.
                return device.getClass().getMethod(strings[4]).toString();
            }
        } catch (Exception e) {
            return strings[3];
        }
    }

    private boolean isTraced(Method method) {
        synchronized (methodFlags) {
            // A cached flag of 1 means traced and 0 means not, so names are compared only on a
            // method's first lookup.
            Long flag = methodFlags.get(method);
            if (flag != null)
                return flag == 1;
            String methodName = method.getName();
            // A method whose name matches any of the four ignored names is cached as untraced and
            // never logged.
            if ( (Utils.equalsNullSafe(ignoredNameDefault, methodName))||
                 (Utils.equalsNullSafe(ignoredNameFirst, methodName)) ||
                 (Utils.equalsNullSafe(ignoredNameSecond, methodName))||
                 (Utils.equalsNullSafe(ignoredNameThird, methodName)) ) {
                methodFlags.put(method, (long)0);
                return false;
            }
            methodFlags.put(method, (long)1);
        }
        return true;
    }

    private void writeFrame(String threadName, long threadId, TraceAction action, String description, int depth, long timeNanos, long costNanos) {
        // The field is read once, so the same writer is both locked and written.
        OutputStreamWriter currentWriter = writer;
        if (currentWriter != null) {
            synchronized (currentWriter) {
                try {
                    // An action outside the five known ones gets a fallback verb from the table.
                    String verb = (action == TraceAction.ENTER ? startLabel
                                : (action == TraceAction.FINISH ? finishLabel
                                : (action == TraceAction.PAUSE ? pauseLabel
                                : (action == TraceAction.START ? methodLabel
                                : (action == TraceAction.RESUME ? hookLabel
                                : strings[12])))));

                    // A negative cost marks an unmeasured frame and is written as -1; otherwise
                    // nanoseconds become microseconds, e.g. 1,500,000 becomes 1500.
                    currentWriter.write(threadName +""+ threadId +""+ depth
                            +" "+(timeNanos - startNanos) / 1000L +strings[13]+ (costNanos < 0 ? -1 : costNanos / 1000L)
                            +strings[11] + verb +" "+ description + "\n");
                    scheduleFlush();
                } catch (Exception e) {
                    Log2.logErrorGatedThrowable(tag, strings[14], e);
                }
            }
        }
    }

    private void scheduleFlush() {
        if (!flushScheduled) {
            // The posted FlushTask runs on the main thread after 5000 ms.
            handler.postDelayed(new FlushTask(this), 5000);
            flushScheduled = true;
        }
    }

    private void logError(Exception exception) {
        // Set first, so later tracing calls on any thread return early even if the reporting below
        // fails.
        disabled = true;
        // The outer catch swallows any failure, so error reporting never throws back into the
        // traced caller.
        try {
            if (writer != null) {
                synchronized (writer) {
                    try {
                        writer.write(strings[6]
                                + exception.getMessage()+ " " + Log2.stackTraceToString(exception) + "\n");
                        // Flushed at once rather than waiting for the delayed flush.
                        writer.flush();
                    } catch (Exception e) {
                        Log2.logErrorGatedThrowable(tag, strings[7], e);
                    }
                }
            }
            Log2.logErrorGatedThrowable(tag, strings[5], exception);
        } catch (Exception ignored) {}
    }

    /**
     * Walks the name from each match position and returns true as soon as the character just after
     * a match is a digit; it returns false when no match remains or a match falls on the last
     * character.
     */
    private static boolean isGeneratedClassName(String className) {
        for (int at = 0; at < className.length();) {
            int index = className.indexOf("", at);
            if (index < 0 || index == className.length() - 1)
                return false;
            if (className.charAt(index + 1) >= '0' && className.charAt(index + 1) <= '9')
                return true;
            at = index + 1;
        }
        return false;
    }

    // tries to determine from the stack trace the method making the call; the result is cached per class of the given object
    public static String resolveCaller(Object device) {
        if (classNameCache == null)
            return "";

        // Cached per class, so later calls with an object of the same class get the first answer
        // even from a different call site.
        String result = classNameCache.get(device.getClass());

        if (result != null) {
            return result;
        }
        try {
            // Fallback kept when no frame comes from the file named in the table.
            result = strings[2];
            StackTraceElement[] frames = Thread.currentThread().getStackTrace();
            for (int frameIdx = 0; frameIdx < frames.length; ++frameIdx) {
                // The first frame from the named file is located, and the frame two further out is
                // taken as the call site, reported by its file name and line number.
                if (Utils.equalsNullSafe(frames[frameIdx].getFileName(), strings[1])) {
                    if (frameIdx + 2 < frames.length) {
                        result = frames[frameIdx + 2].getFileName() +""+ frames[frameIdx + 2].getLineNumber();
                        String invocationFilename = frames[frameIdx + 2].getFileName();
                        for (int methodIndex = frameIdx + 3; methodIndex < frames.length; ++methodIndex) {
                            // skip to the first frame from the same file, so we can make a reasonable guess at the function name
                            if (!Utils.equalsNullSafe(invocationFilename, frames[methodIndex].getFileName())) {
                                continue;
                            }
                            String className = frames[methodIndex].getClassName();
                            // Frames whose class is judged generated are passed over and the
                            // search goes further out; if none qualifies, the result keeps only
                            // the file and line.
                            if (className != null && !isGeneratedClassName(className)) {
                                int dotIndex = className.lastIndexOf("");
                                if (dotIndex != -1) {
                                    className = className.substring(dotIndex + 1);
                                }
                                result = "" + className +""+ frames[methodIndex].getMethodName() +""+ result;
                                break;
                            }
                        }
                    }
                    // Only the first frame from the named file is used, whether or not a call site
                    // was found beyond it.
                    break;
                }
            }
            // Only results reached without an exception are cached, so a failing lookup is tried
            // again on the next call.
            classNameCache.put(device.getClass(), result);
        } catch (Exception e) {
            result = strings[0];
        }
        return result;
    }

    private static final String[] strings;

    static {
        // Built once at class load; other code picks entries by index, so inserting or reordering
        // entries shifts every use.
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
        ignoredNameFirst = decode("");
        ignoredNameSecond = decode("");
        ignoredNameThird = decode("");
        startLabel = decode("");
        finishLabel = decode("");
        pauseLabel = decode("");
        methodLabel = decode("");
        hookLabel = decode("");
    }

    /** Reverses the XOR encoding of the string constants, cycling over a five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Each character is XORed with a key value picked by its position modulo 5, so running
            // the method twice gives back the input.
            switch (index % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded values share one String object.
        return new String(chars).intern();
    }

    /**
     * Per-thread frame state keyed by thread id; currentState locks it for each lookup.
     */
    private ThreadStateMap threadStates = new ThreadStateMap(this);
    /**
     * These fields have no initializers, so the values set in the static block above are kept;
     * adding one here would overwrite them at class load.
     */
    private static String startLabel, finishLabel, pauseLabel, methodLabel;
    private static String hookLabel;

    private static String ignoredNameFirst;
    private static String ignoredNameSecond;
    private static String ignoredNameThird;

}
