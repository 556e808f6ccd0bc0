package com.apptimize;

import java.lang.reflect.Method;

// Self-test hook of r3: flips r on each call, so r stays true only if the hook is gone after its removal.
class i9 extends h6 {
    @Override
    public void a(Method method, Object thiz, Object[] args, Object defaultResult) {
        r3.r = !r3.r;
    }
}
