// Stand-in for the native hook library: no library for this platform, so this runtime is never ready
// and hooks are only dispatched by code that calls r3 itself.
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

class gy extends gw {
    private final Class<?> bridge;
    private final SessionManager sessionManager;

    gy(Class<?> bridge, SessionManager sessionManager) {
        this.bridge = bridge;
        this.sessionManager = sessionManager;
    }

    @Override
    boolean r() {
        return false;
    }

    @Override
    String c() {
        return "no native hook library for this platform";
    }

    @Override
    boolean a() {
        return false;
    }

    @Override
    boolean a(Context context, boolean dirtySession) {
        return false;
    }

    @Override
    boolean b() {
        return false;
    }

    @Override
    void d() {
    }

    @Override
    void a(Method method, int parameterCount, boolean queueAsync) {
    }

    @Override
    void a(Method method) {
    }
}
