package com.apptimize;

// Runs a hooked call; a failure is logged and gives the default result, unless it is to be rethrown.
class va {
    static Object a(String tag, Object defaultResult, k5 call, boolean rethrow) {
        try {
            return call.a();
        } catch (RuntimeException e) {
            if (rethrow) {
                throw e;
            }
            Log2.logErrorThrowable(tag, e.toString(), e);
            return defaultResult;
        }
    }
}
