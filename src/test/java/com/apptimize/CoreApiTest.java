package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Jobs 1-5 and 7 through the public facade, as an app calls the library.
@RunWith(RobolectricTestRunner.class)
public class CoreApiTest {
    private Application app;

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        Apptimize.manager = null; // a fresh process
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));
    }

    private ListHandler start() {
        Apptimize.setup(app, "app-key", new ApptimizeOptions());
        Robolectric.buildActivity(Activity.class).setup();
        return Apptimize.getManager().getStore();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void startBuildsAndStartsTheServiceGraph() throws Exception {
        setStatic(TraceLogger.class, "singleton", null); // no trace logger and no runtime report yet
        setStatic(r3.class, "g", null);
        Apptimize.setup(app, "00000000-0000-0000-0000-000000000000", new ApptimizeOptions());
        Robolectric.buildActivity(Activity.class).setup();
        ListHandler store = Apptimize.getManager().getStore();
        assertTrue("the stage is sampled from the app key", RolloutManager.isFirstStage());
        assertNotNull("the hook runtime's start is reported", r3.v());
        assertTrue("the app's files directory is left alone", app.getFilesDir().isDirectory());
        assertNotNull(store);
        assertNotNull(Apptimize.stateSync);
        assertNotNull(Apptimize.presenter);
        assertNotNull(Apptimize.snapshots);
        assertNull("no server address, no dashboard channel", Apptimize.syncClient);
        // the first foreground started the replicated state channel
        assertTrue(Apptimize.sessionManager.getStore().isEnabled());
        assertEquals(1, Apptimize.sessionManager.getStore().getSessionCount());

        // one graph per process: a second setup changes nothing
        Apptimize.setup(app, "other-key", new ApptimizeOptions().setServerUrl("ws://127.0.0.1:9/"));
        assertSame(store, Apptimize.getManager().getStore());
        assertNull(Apptimize.syncClient);

        Apptimize.manager = null;
        ApptimizeOptions bad = new ApptimizeOptions();
        bad.getProperties().setProperty("no-such-key", "1");
        try {
            Apptimize.setup(app, "app-key", bad);
            fail("an unknown property must be refused");
        } catch (ValidationException expected) {
        }
    }

    // Job 15 at the start: a stored kill-switch list makes the crash guard unusable; the lifecycle's guard then
    // skips the first foreground, and the start the guard calls when it engages starts nothing and sends the report.
    @Test
    public void unusableGuardKeepsThePartsFromStarting() throws Exception {
        Field lists = ConfigSnapshotStore.class.getDeclaredField("strings");
        lists.setAccessible(true);
        String key = ((String[]) lists.get(null))[41];
        new ConfigSnapshotStore(app, new SdkInitializer().getValue(), true, false)
                .applyRemoteConfig(new JSONObject().put(key, new JSONArray().put(Utils.getName2())));
        start();
        ShadowLog.clear();
        ApptimizeStarter.start();
        assertFalse(Apptimize.sessionManager.getStore().isEnabled());
        assertTrue(logged(EventKeys.DISABLED.name()));
    }

    public static class GreetingTest extends ApptimizeTest {
        final List<String> ran = new ArrayList<String>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void variation1() {
            ran.add("variation1");
            throw new IllegalStateException("from the variant");
        }

        public void checked() throws Exception {
            ran.add("checked");
        }
    }

    @Test
    public void codeBlockTestRunsTheVariantOrTheBaseline() {
        ListHandler store = start();
        GreetingTest test = new GreetingTest();
        Apptimize.runTest("greeting", test);
        assertEquals(Collections.singletonList("baseline"), test.ran);

        // the test kind's key prefix is one of the hidden (emptied) strings
        store.putEntry(Hashing.combine("", null, "greeting"), new TestEntry("greeting", "variation1", true, EntryCategory.CONFIG, EntrySource.VARIANT));
        try {
            Apptimize.runTest("greeting", test);
            fail("the variant's RuntimeException comes back");
        } catch (IllegalStateException expected) {
            assertEquals("from the variant", expected.getMessage());
        }
        // a variant method that declares a checked exception is not run: the baseline runs instead
        store.putEntry(Hashing.combine("", null, "greeting"), new TestEntry("greeting", "checked", true, EntryCategory.CONFIG, EntrySource.VARIANT));
        Apptimize.runTest("greeting", test);
        assertEquals(java.util.Arrays.asList("baseline", "variation1", "baseline"), test.ran);
    }

    @Test
    public void variablesReturnTheVariantValueOrTheDefault() {
        ListHandler store = start();
        assertEquals(3, Apptimize.getInteger("count", 3));
        assertEquals(false, Apptimize.isFeatureFlagOn("flag"));

        store.putEntry(Hashing.combine(ApptimizeVar.INTEGER, null, "count"), new ConfigValue(ApptimizeVar.INTEGER, "count", 7));
        store.putEntry(Hashing.combine(ApptimizeVar.BOOLEAN, null, "flag"), new ConfigValue(ApptimizeVar.BOOLEAN, "flag", true));
        store.putEntry(Hashing.combine(ApptimizeVar.DOUBLE, null, "ratio"), new ConfigValue(ApptimizeVar.INTEGER, "ratio", 1));
        assertEquals(7, Apptimize.getInteger("count", 3));
        assertTrue(Apptimize.isFeatureFlagOn("flag"));

        ShadowLog.clear();
        assertEquals(0.5, Apptimize.getDouble("ratio", 0.5), 0);
        assertTrue("a type mismatch is reported", logged("VARIABLE_MISMATCH"));

        // a declared variable is registered once and read through the manager
        ApptimizeVar<Integer> var = Apptimize.declareVariable(new ApptimizeVar<Integer>("count", ApptimizeVar.INTEGER, null, 3));
        assertSame(var, Apptimize.declareVariable(new ApptimizeVar<Integer>("count", ApptimizeVar.INTEGER, null, 3)));
        assertEquals(Integer.valueOf(7), Apptimize.getManager().getValue(var));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void userIdsArePersistedAndTheAnonymousIdIsStable() throws Exception {
        start();
        String anonymous = Apptimize.getAnonymousUserId();
        assertNotNull(anonymous);

        // a restart of the library keeps the anonymous id
        Apptimize.manager = null;
        start();
        assertEquals(anonymous, Apptimize.getAnonymousUserId());

        // experiments allocate by the anonymous id until the app sets one
        Field allocation = StateSyncManager.class.getDeclaredField("userId");
        allocation.setAccessible(true);
        assertEquals(anonymous, allocation.get(Apptimize.stateSync));
        Apptimize.getManager().setUserId("user-1");
        assertEquals("user-1", Apptimize.getUserId());
        assertEquals("user-1", AppUtils.getStoredKey(app));
        assertEquals("user-1", allocation.get(Apptimize.stateSync));
    }

    @Test
    public void attributesAreStoredByScope() {
        start();
        ApptimizeManager manager = Apptimize.getManager();
        manager.setUserAttributes(Collections.<String, Object>singletonMap("age", 30));
        manager.setAttribute(AttributeScope.SYSTEM, "age", 99);
        assertEquals(30, Apptimize.getUserAttribute("age"));
        assertEquals(99, manager.getAttribute(AttributeScope.SYSTEM, "age"));

        manager.clearAttributes(AttributeScope.DEFAULT);
        assertNull(Apptimize.getUserAttribute("age"));
        assertEquals(Collections.<String, Object>singletonMap("age", 99), manager.getAttributes(AttributeScope.SYSTEM));
    }

    @Test
    public void testInfoAndListeners() {
        ListHandler store = start();
        final List<String> events = new ArrayList<String>();
        ApptimizeManager manager = Apptimize.getManager();
        manager.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(String testName, boolean firstRun) {
                events.add("run " + testName + " " + firstRun);
            }
        });
        manager.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                events.add("processed");
            }
        });

        store.putEntry(Hashing.combine("", null, "greeting"), new TestEntry("greeting", "baseline", true, EntryCategory.CONFIG, EntrySource.VARIANT));
        Apptimize.runTest("greeting", new GreetingTest());
        Apptimize.runTest("greeting", new GreetingTest());
        Map<String, ApptimizeTestInfo> info = Apptimize.getTestInfo();
        assertTrue(info.containsKey("greeting"));
        assertTrue(info.get("greeting").userHasParticipated());

        // experiments processed: the state manager publishes its state to the store's listeners
        new PublishTask(Apptimize.stateSync, null).run();
        assertEquals(java.util.Arrays.asList("run greeting true", "run greeting false", "processed"), events);
    }
}
