package com.apptimize;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Events, the app lifecycle, and the crash guard, kill switch and diagnostics.
@RunWith(RobolectricTestRunner.class)
public class EventsLifecycleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> seen = new CopyOnWriteArrayList<String>();
    private final List<EventKeys> events = new CopyOnWriteArrayList<EventKeys>();
    private final SessionManager session = new SessionManager(null, new TaskFactory(), null) {
        @Override
        public EventDispatcher getEvents() {
            return (key, payload) -> events.add(key);
        }
    };

    @After
    public void tearDown() {
        ob.h = false;
        Log2.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
        DebugLogger.disable();
    }

    // registered with the Application as the library does it (Apptimize.setup)
    private ListenerRegistry registry() {
        return new ResultCollector(r -> app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) r));
    }

    private void await(int size) throws InterruptedException {
        for (int i = 0; i < 60 && seen.size() < size; i++) {
            Thread.sleep(50);
        }
        assertEquals(seen.toString(), size, seen.size());
    }

    // reads (never writes) a hidden key the code uses: a string-table entry, or a field (index -1)
    private static String hidden(Class<?> owner, String field, int index) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return index < 0 ? (String) f.get(null) : ((String[]) f.get(null))[index];
    }

    // From the start, every kind of record goes to the event queue as an event, on the queue's own thread.
    // It stops there: the queue's file name is hidden "", so opening it fails in getDatabasePath(""); the failure is
    // logged from that thread and the app's calls return normally.
    @Test
    public void recordsGoToTheEventQueueOffTheAppsThread() throws Exception {
        Apptimize.manager = null;
        Apptimize.setup(app, "key", new ApptimizeOptions());
        ob.h = true; // debug build: the logged failure keeps its whole stack
        ShadowLog.clear();
        ApptimizeManager manager = Apptimize.getManager();
        manager.recordWithAttributes("purchase", Permission.FIRST, Collections.<String, Object>singletonMap("price", 3));
        manager.recordTestKey("test");
        manager.recordFeatureTime("load", 1.5);
        manager.recordElapsedTime("", 2.5);
        List<String> failures = new ArrayList<String>();
        for (int i = 0; i < 100 && failures.size() < 4; i++, Thread.sleep(50)) {
            failures = ShadowLog.getLogs().stream().filter(l -> l.type == Log.ERROR && l.msg.endsWith("event queue"))
                    .map(l -> Log.getStackTraceString(l.throwable)).collect(Collectors.toList());
        }
        assertEquals(4, failures.size());
        for (String stack : failures) {
            assertTrue(stack, stack.contains("getDatabasePath") && stack.contains(ThreadPoolExecutor.class.getName()));
            assertFalse(stack, stack.contains(getClass().getName()));
        }
    }

    @Test
    public void itemListKeepsOnlyTimedItems() throws Exception {
        List<TimedItem> items = new ArrayList<TimedItem>();
        for (long start : new long[] {5, -1}) {
            items.add(new TimedItem() {
                public long getStartTime() { return start; }
                public long getEndTime() { return 9; }
                public JSONObject toJson() throws JSONException { return new JSONObject().put("s", start); }
            });
        }
        Event event = ItemListEventSpec.create().setIds(Collections.singleton(7L)).setTargets(items).build();
        JSONArray kept = event.toJson().getJSONObject("data").getJSONArray(hidden(ItemListEventSpec.class, "arrayKey", -1));
        assertEquals(1, kept.length());
        assertEquals(5, kept.getJSONObject(0).getLong("s"));
    }

    @Test
    public void activityTrackerReportsForegroundAndBackground() throws Exception {
        ConfigSnapshotStore guard = new ConfigSnapshotStore(app, session, true, false);
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(registry(), session, guard);
        tracker.addListener(new AppLifecycleListener() {
            public void onFirstForeground(Activity a) { seen.add("first"); }
            public void onReturnToForeground(Activity a) { seen.add("return"); }
            public void onEnterBackground() { seen.add("background"); }
        });
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("first"), seen);
        c.pause().stop();
        assertEquals(1, seen.size()); // not before the 600 ms delay
        await(2);
        c.restart().resume();
        assertEquals(Arrays.asList("first", "background", "return"), seen);
        // stopped and restarted within the delay: nothing reported
        c.pause().stop().restart().resume();
        Thread.sleep(900);
        assertEquals(3, seen.size());
        // guard engaged: the listener is not called
        guard.setEnabled(true);
        c.pause().stop();
        Thread.sleep(900);
        assertEquals(3, seen.size());
    }

    @Test
    public void resumeTrackerDebouncesBackground() throws Exception {
        LifecycleTracker tracker = new LifecycleTracker(registry(), session, new ConfigSnapshotStore(app, session, true, false));
        tracker.addListener(new ForegroundListener() {
            public void onBackground() { seen.add("background"); }
            public void onResumed(Activity a) { seen.add("resumed"); }
        });
        assertFalse(tracker.isForeground());
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tracker.isForeground());
        c.pause().resume();
        Thread.sleep(900);
        assertEquals(Arrays.asList("resumed"), seen);
        c.pause();
        assertTrue(tracker.isForeground());
        await(2);
        assertEquals("background", seen.get(1));
        assertFalse(tracker.isForeground());
    }

    @Test
    public void guardFromRemoteListsAndDiagnostics() throws Exception {
        // No snapshot: guard off. (Snapshot keys are hidden "", naming the snapshots directory itself, so the
        // crash-loop branch cannot be reached.)
        DebugLogger.disable();
        ConfigSnapshotStore guard = new ConfigSnapshotStore(app, session, true, false);
        assertFalse(guard.isEnabled());
        assertTrue(guard.isUsable());
        assertFalse(guard.log(ApptimizeOptions.LogLevel.ERROR, "T", "hidden"));
        String name = Utils.getName2();
        JSONObject other = new JSONObject().put(hidden(ConfigSnapshotStore.class, "strings", 40), new JSONArray().put(name + "x"));
        guard.applyRemoteConfig(other);
        assertFalse(guard.isEnabled());
        assertFalse(DebugLogger.enabled);
        JSONObject listed = new JSONObject().put(hidden(ConfigSnapshotStore.class, "strings", 41), new JSONArray().put(name))
                .put(hidden(ConfigSnapshotStore.class, "strings", 40), new JSONArray().put(name));
        guard.applyRemoteConfig(listed);
        assertTrue(guard.isEnabled());
        assertTrue(DebugLogger.enabled); // remote logging turns the debug log on
        ShadowLog.clear();
        assertTrue(guard.log(ApptimizeOptions.LogLevel.ERROR, "T", "shown"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.msg.endsWith("shown")));
        // the stored list keeps the next start out
        assertFalse(new ConfigSnapshotStore(app, session, true, false).isUsable());
        // the gate's class name is hidden "": not found, no FEATURE_ENABLED, no exception
        ReflectiveFeatureGate.reportFeature(session);
        assertFalse(events.contains(EventKeys.FEATURE_ENABLED));
        // Trace and debug files: their names are hidden "" (the files directory itself), so no file opens;
        // the logger is still made and is the instance the hook dispatch traces through.
        assertSame(TraceLogger.getInstance(app), TraceLogger.instance);
    }

    @Test
    public void log2LevelsAndGating() {
        ob.h = false;
        ShadowLog.clear();
        Log2.setMinLevel(ApptimizeOptions.LogLevel.WARNING);
        Log2.logInfoGated("T", "t4-below");
        Log2.logWarning("T", "t4-ungated");
        Log2.logErrorGated("T", "t4-gated");
        ob.h = true; // debug build: every line, any level, under its own tag
        Log2.logDebug("T", "t4-debug");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("t4-")).collect(Collectors.toList());
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertNotEquals("T", logs.get(0).tag); // gated lines go under the SDK's own tag
        assertTrue(logs.get(0).msg.endsWith("t4-gated"));
        assertEquals("T", logs.get(1).tag);
        assertEquals(Log.DEBUG, logs.get(1).type);
    }
}
