/*
 * Captures one hooked call's method, receiver, arguments and default result so that a() can later
 * pass them to r3.b in that method's own argument order.
 */
package com.apptimize;

import java.lang.reflect.Method;

// One hooked call, run by va.
class k5 {
    private final Method method;
    private final Object thiz;
    private final Object[] args;
    private final Object defaultResult;

    k5(Method method, Object thiz, Object[] args, Object defaultResult) {
        this.method = method;
        this.thiz = thiz;
        this.args = args;
        this.defaultResult = defaultResult;
    }

    Object a() {
        return r3.b(thiz, method, defaultResult, args);
    }
}
