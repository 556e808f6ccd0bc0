package com.apptimize;

import java.lang.reflect.Method;

// An override: gives a hooked method's result in place of its own.
public abstract class k6 {
    public abstract Object a(Method method, Object thiz, Object defaultResult);
}
