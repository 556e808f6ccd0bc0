package com.apptimize;

import java.lang.reflect.Method;

// Self-test hook of r3: records that the hook ran (t) with its argument (e).
class il extends h6 {
    @Override
    public void a(Method method, Object thiz, Object[] args, Object defaultResult) {
        r3.t = true;
        r3.e = args != null && args.length == 1;
    }
}
