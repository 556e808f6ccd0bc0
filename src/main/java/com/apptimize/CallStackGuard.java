/*
 * Reports whether a reflected method is running on the calling thread by scanning that thread's
 * stack trace for a frame with the same class and method name. While the session manager reports
 * itself disposed, the trace is captured once per thread and reused from stackCache under this
 * object's lock. Otherwise a fresh trace is captured on every call. The constructor registers a
 * ClearFieldRunnable holding this guard as a listener on the session manager.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

public class CallStackGuard {

    private SessionManager provider;

    public CallStackGuard(SessionManager provider) {
        this.provider = provider;
        provider.addListener(new ClearFieldRunnable(this));
    }

    /**
     * Frames match by declaring-class name and method name only, so any overload of the method
     * counts and parameter types are never compared.
     */
    public boolean isOnStack(Method code) {
        int escape = DebugFlags.mode;
        StackTraceElement[] stackTrace = null;
        Thread currentThread = Thread.currentThread();

        // When stackCache is null the trace stays null here, and the fresh capture below takes
        // over.
        if (provider.isDisposed()) {
            synchronized (this) {
                if (stackCache != null) {
                    stackTrace = stackCache.get(currentThread);
                    if (stackTrace == null) {
                        stackTrace = currentThread.getStackTrace();
                        stackCache.put(currentThread, stackTrace);
                    }
                }
            }
        }

        if (stackTrace == null) {
            stackTrace = currentThread.getStackTrace();
        }

        if (code.getName().equals(ignoredMethodName)) {
            return false;
        }

        for (StackTraceElement element : stackTrace) {
            // Frames of ApptimizeRuntime itself are ignored.
            if (escape == 0 && ApptimizeRuntime.class.getName().equals(element.getClassName())) {
                continue;
            }

            if (element.getClassName().equals(code.getDeclaringClass().getName())
                    && element.getMethodName().equals(code.getName())) {
                return true;
            }

            if (escape != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Keyed by thread and accessed in isOnStack only inside synchronized(this); isOnStack adds
     * entries but never removes them.
     */
    HashMap<Thread, StackTraceElement[]> stackCache = new HashMap<>();

    private static final String ignoredMethodName = "".intern();
    private static String className = CallStackGuard.class.getSimpleName();

}
