package com.apptimize;

import java.lang.reflect.Method;

// A hook, called by r3 before a hooked method's result is returned.
public abstract class h6 {
    // switches of the hook runtime, 0 in normal use
    static int b;
    static int c;

    public abstract void a(Method method, Object thiz, Object[] args, Object defaultResult);
}
