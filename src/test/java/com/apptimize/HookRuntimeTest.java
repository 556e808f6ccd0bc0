/*
 * Tests how hooked method calls are dispatched. The runtime first reports itself down, so only
 * hooks added through the four-argument registration are called. Each hook call then records its
 * receiver, its first argument and the in-dispatch flag, in that order, in a thread-safe list that
 * the assertions read directly. Later checks cover a throwing hook that falls back to the default,
 * trimmed traces for errors logged during a dispatch, suspended dispatch passing calls through,
 * and a call-stack guard that still reads the live stack after its session is disposed.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

// The method-hook runtime. The native hook library is a stand-in (stubs/), so r3 reports that
// it is down and dispatches hooked calls in Java.
@RunWith(RobolectricTestRunner.class)
public class HookRuntimeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each hook call adds exactly three entries in a fixed order, so a size of 3 means one call
     * reached a hook.
     */
    private final List<Object> calls = new CopyOnWriteArrayList<Object>();

    private h6 recorder() {
        return new h6() {
            @Override
            public void a(Method method, Object thiz, Object[] args, Object defaultResult) {
                calls.add(thiz);
                calls.add(args[0]);
                calls.add(r3.r()); // inside a dispatch
            }
        };
    }

    @Test
    public void hooksRegisteredAndCalledAroundHookedCall() throws Exception {
        SessionManager session = new SessionManager(null, new TaskFactory(), null);
        // The later assertions depend on this false result: the runtime stays down for the rest of
        // the test.
        assertFalse(r3.a(app, session, false, null, null));
        assertNotNull(r3.v()); // the reason it is down
        assertFalse(r3.m());
        Method method = String.class.getMethod("concat", String.class);
        h6 hook = recorder();
        r3.a(method, hook); // the public registration waits for the native runtime
        // With only the two-argument registration, the default comes back and no hook runs, so the
        // list stays empty.
        assertEquals("default", r3.a("self", method, "default", "x"));
        assertTrue(calls.isEmpty());
        r3.a(method, hook, 1, false);
        assertEquals("default", r3.a("self", method, "default", "x"));
        // One dispatch gave receiver "self", argument "x" and true, the flag as read during the
        // hook call.
        assertEquals(Arrays.<Object>asList("self", "x", true), calls);
        assertFalse(r3.r());
        r3.b(method, hook);
        r3.a("self", method, "default", "y");
        // After removal the size stays at 3, so the call with "y" reached no hook.
        assertEquals(3, calls.size());
        // an override gives the result in place of the default
        Method other = String.class.getMethod("trim");
        r3.a(other, new k6() {
            @Override
            public Object a(Method m, Object thiz, Object defaultResult) {
                return "overridden:" + thiz;
            }
        });
        assertEquals("overridden:self", r3.a("self", other, "default"));
    }

    @Test
    public void dispatchFailuresViewsAndLogTrimming() throws Exception {
        Method method = String.class.getMethod("indexOf", String.class);
        h6 failing = new h6() {
            @Override
            public void a(Method m, Object thiz, Object[] args, Object defaultResult) {
                Throwable deep = new Throwable("deep");
                // This is logged from inside the hook, so its throwable goes through the trimming
                // checked below.
                Log2.logErrorGatedThrowable("T", "inside", deep);
                throw new IllegalStateException("boom");
            }
        };
        r3.a(method, failing, 1, false);
        ShadowLog.clear();
        assertEquals(-1, r3.a("self", method, -1, "x")); // a failing hook gives the default
        assertFalse(r3.r());
        ShadowLog.LogItem inside = ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith("inside")).findFirst().get();
        assertEquals(1, inside.throwable.getStackTrace().length); // trimmed inside hook dispatch
        r3.b(method, failing);
        // while dispatch is suspended, views pass through untouched
        Method draw = View.class.getMethod("invalidate");
        h6 hook = recorder();
        r3.a(draw, hook, 0, false);
        View view = new View(app);
        r3.h();
        // Dispatch is resumed in finally, so a failed assertion here cannot leave it suspended for
        // the checks that follow.
        try {
            assertEquals("d", r3.a(view, draw, "d", "x"));
            assertTrue(calls.isEmpty());
        } finally {
            r3.j();
        }
        // Once dispatch is resumed, the same call reaches the hook, and the view becomes the first
        // entry.
        r3.a(view, draw, "d", "x");
        assertEquals(view, calls.get(0));
        r3.b(draw, hook);
    }

    @Test
    public void callStackGuardSeesCallersOnStack() throws Exception {
        SessionManager session = new SessionManager(null, new TaskFactory(), null);
        CallStackGuard guard = new CallStackGuard(session);
        Method self = HookRuntimeTest.class.getMethod("callStackGuardSeesCallersOnStack");
        Method absent = HookRuntimeTest.class.getMethod("hooksRegisteredAndCalledAroundHookedCall");
        // This test method is a caller on the current stack, and the other test method is not.
        assertTrue(guard.isOnStack(self));
        assertFalse(guard.isOnStack(absent));
        session.dispose(); // drops the stack cache; checks still see the live stack
        assertTrue(guard.isOnStack(self));
        assertFalse(guard.isOnStack(absent));
    }
}
