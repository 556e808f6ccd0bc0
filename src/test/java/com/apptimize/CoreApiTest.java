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
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.apptimize.example.ExampleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// The start, code-block tests, variables, user ids, attributes and test info through the public facade, as an
// app calls the library.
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

    // experiment state stored by an earlier run where the start loads it: a state record (an element whose JSON
    // keys are plain; an ExperimentConfig's are hidden, so its record does not come back) and the entries beside it
    private void storeState(ConfigValue... entries) throws Exception {
        S2Provider prefs = new S2Provider(app.getSharedPreferences("com.apptimize", Context.MODE_PRIVATE));
        ParsedElement element = ContainerElement.parse(new JSONObject("{version:1}"), null);
        new StateCursor(prefs, null, false).record(new MetaMetaData("s", "cfg", "h", "dev", "1", element, null, "o", true));
        for (ConfigValue entry : entries) {
            prefs.edit().putString(entry.getName(), entry.getJson().toString()).commit();
        }
    }

    // setup, then the first foreground; the main looper brings the stored state's snapshot and the announcement
    private Activity start() {
        Apptimize.setup(app, "app-key", new ApptimizeOptions());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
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

    // At the start, a stored kill-switch list makes the crash guard unusable; the lifecycle's guard then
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
    public void codeBlockTestRunsTheStoredVariantOnTheAppsThread() throws Exception {
        storeState(new ConfigValue(TestEntry.KIND, "greeting", "variation1"), new ConfigValue(TestEntry.KIND, "thrower", "variation1"),
                new ConfigValue(TestEntry.KIND, "checked", "checked"));
        Activity activity = start();
        final TextView text = new TextView(activity);
        activity.setContentView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper(); // laid out: a new width from another thread would throw
        // an anonymous class, as the README writes it, whose variant touches a laid-out view
        Apptimize.runTest("greeting", new ApptimizeTest() {
            @Override
            public void baseline() {
                text.setText("Hello");
            }

            public void variation1() {
                text.setText("Welcome back");
            }
        });
        assertEquals("Welcome back", text.getText().toString());
        // the README's example, in the app's own package, where its anonymous test class is package-private
        Activity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertEquals("Welcome back", ((TextView) ((ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        GreetingTest test = new GreetingTest();
        try {
            Apptimize.runTest("thrower", test);
            fail("the variant's RuntimeException comes back");
        } catch (IllegalStateException expected) {
            assertEquals("from the variant", expected.getMessage());
        }
        // a variant method that declares a checked exception is not run, nor is a test without an entry
        Apptimize.runTest("checked", test);
        Apptimize.runTest("absent", test);
        assertEquals(Arrays.asList("variation1", "baseline", "baseline"), test.ran);
    }

    @Test
    public void variablesReturnTheStoredVariantValueOrTheDefault() throws Exception {
        storeState(new ConfigValue(ApptimizeVar.INTEGER, "count", 7), new ConfigValue(ApptimizeVar.DOUBLE, "ratio", 2.0),
                new ConfigValue(ApptimizeVar.BOOLEAN, "flag", true), new ConfigValue(ApptimizeVar.INTEGER, "size:big", 9));
        start();
        assertEquals(7, Apptimize.getInteger("count", 3));
        assertEquals(2.0, Apptimize.getDouble("ratio", 0.5), 0);
        assertTrue(Apptimize.isFeatureFlagOn("flag"));
        assertEquals(3, Apptimize.getInteger("flag", 3));
        assertEquals(0.5, Apptimize.getDouble("absent", 0.5), 0);

        // the key joins type, name and nested type: another variable's entry under it is a mismatch
        ShadowLog.clear();
        assertEquals(Integer.valueOf(1), Apptimize.getManager().getValue(new ApptimizeVar<Integer>("size", ApptimizeVar.INTEGER, "big", 1)));
        assertTrue("a name mismatch is reported", logged("VARIABLE_MISMATCH"));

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
        assertEquals("user-1", AppUtils.getStoredUserId(app));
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
    public void testInfoAndListenersHearOfStoredTestsByName() throws Exception {
        storeState(new ConfigValue(TestEntry.KIND, "greeting", "baseline"), new ConfigValue(ApptimizeVar.BOOLEAN, "flag", true));
        Apptimize.experimentsProcessed.set(false);
        Apptimize.setup(app, "app-key", new ApptimizeOptions());
        final List<String> events = new ArrayList<String>();
        ApptimizeManager manager = Apptimize.getManager();
        manager.setOnTestRunListener((name, first) -> events.add("run " + name + " " + first));
        manager.setOnExperimentRunListener((name, first) -> events.add("experiment " + name + " " + first));
        manager.addOnExperimentsProcessedListener(() -> events.add("processed"));
        manager.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(String testName) {
                events.add("enrolled " + testName);
            }

            @Override
            public void onUnenrolledInTest(String testName) {
                events.add("unenrolled " + testName);
            }
        });
        start();
        Apptimize.runTest("greeting", new GreetingTest());
        Apptimize.runTest("greeting", new GreetingTest());
        Apptimize.isFeatureFlagOn("flag");
        Map<String, ApptimizeTestInfo> info = Apptimize.getTestInfo();
        assertEquals(Collections.singleton("greeting"), info.keySet());
        assertTrue(info.get("greeting").userHasParticipated());
        assertEquals(Arrays.asList("enrolled greeting", "processed", "run greeting true", "experiment greeting true",
                "run greeting false", "experiment greeting false"), events);
        assertTrue("the library's own processed listener ran", Apptimize.experimentsProcessed.get());
    }
}
