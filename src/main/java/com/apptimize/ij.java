package com.apptimize;

import java.lang.reflect.Method;

// Self-test hook of r3 for a two-argument method: flips r like i9.
class ij extends h6 {
    @Override
    public void a(Method method, Object thiz, Object[] args, Object defaultResult) {
        r3.r = !r3.r;
    }
}
