// Stand-in for the native hook library: no library for this platform.
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

// The native hook runtime as r3 uses it.
abstract class gw {
    // true on the runtime flavour that takes the first payload set
    abstract boolean r();

    // the runtime's error, or null
    abstract String c();

    // the runtime is ready
    abstract boolean a();

    abstract boolean a(Context context, boolean dirtySession);

    abstract boolean b();

    abstract void d();

    abstract void a(Method method, int parameterCount, boolean queueAsync);

    abstract void a(Method method);
}
