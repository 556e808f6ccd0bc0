package com.apptimize;

import java.lang.reflect.Method;

class InvocationTracer {
    private static final String TAG = InvocationTracer.class.getSimpleName();

    /** Logs the app's call of a bound property's setter, with the calling stack. */
    static void trace(BindableProperty binding, Method method) {
        Log2.logDebugThrowable(TAG, binding.getName() + ' ' + method, new Throwable());
    }
}
