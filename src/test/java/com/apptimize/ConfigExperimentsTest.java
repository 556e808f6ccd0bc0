/*
 * Builds configs, variables and criteria through their declared constructors and a FilterState
 * over plain maps, then drives StateSyncManager, ExperimentLoader, RolloutManager and Criterion
 * against them. Each test shares one SessionManager and a single-thread executor, and may start a
 * local HttpServer; tearDown stops both. The runs counter counts every call of the shared
 * callback, so assertions on it follow the order of calls within a test. The main looper is idled
 * after state changes because some results only appear once the posted work has run.
 */
package com.apptimize;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Experiment configuration, remote audience lists, staged rollout and the targeting rules.
// Criterion JSON keys are hidden (""), so criteria and config trees are built with the classes' own constructors.
@RunWith(RobolectricTestRunner.class)
public class ConfigExperimentsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SdkInitializer().getValue();
    /**
     * Given to each SettingsOwner built here; shutdownNow in tearDown stops its thread between
     * tests.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private HttpServer server;
    private final AtomicInteger runs = new AtomicInteger();
    /**
     * Each call of this callback adds one to runs, so a test's expected count is the number of
     * loads or applies that completed up to that point.
     */
    private final FlagHolder callback = new FlagHolder() {
        @Override
        public void run() {
            runs.incrementAndGet();
        }
    };

    @After
    public void tearDown() {
        executor.shutdownNow();
        // Only the audience-list test starts a server, so the other tests leave this null.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Takes the declared constructor with exactly these parameter types, whether or not it is
     * public; if the array does not match the constructor's order, getDeclaredConstructor throws
     * NoSuchMethodException.
     */
    private static <T> T make(Class<T> type, Class<?>[] params, Object... args) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor(params);
        c.setAccessible(true);
        return c.newInstance(args);
    }

    // as Criterion.fromJson builds it
    private Criterion crit(Provider provider, Operator op, Object value) throws Exception {
        // The operator type is derived from the operator via Criterion.typeOf, so callers pass
        // only the provider, operator and value.
        return make(Criterion.class, new Class<?>[]{OperatorType.class, Provider.class, Operator.class, Object.class,
                SessionManager.class}, Criterion.typeOf(op), provider, op, value, session);
    }

    /**
     * criterionRules shows this provider reading the FilterState's attribute map, e.g. v("n")
     * yields 5 there.
     */
    private static Provider v(String attribute) {
        return new AttributeProvider(attribute);
    }

    private ExperimentConfig config(List<Criterion> targeting, List<Variable> variables) throws Exception {
        // Targeting and Rollout each take a single List, so this one-element parameter array is
        // reused for both.
        Class<?>[] list = {List.class};
        // Arguments follow the constructor's parameter list: the ints 4 and 5, the name exp, an
        // empty list, the single key k, the wrapped targeting, an empty rollout, four empty lists
        // and the variables.
        return make(ExperimentConfig.class, new Class<?>[]{int.class, String.class, int.class, List.class, List.class,
                        Targeting.class, Rollout.class, List.class, List.class, List.class, List.class},
                4, "exp", 5, asList(), asList("k"), make(Targeting.class, list, targeting),
                make(Rollout.class, list, asList()), asList(), asList(), asList(), variables);
    }

    private Variable variable(String name, Criterion criterion, String... variants) throws Exception {
        List<Variant> list = new ArrayList<Variant>();
        for (String json : variants) {
            // Every variant JSON is parsed with the type String; JSONObject accepts the unquoted
            // keys and single-quoted strings used by the callers.
            list.add(Variant.fromJson(new JSONObject(json), "String"));
        }
        // The single criterion is wrapped in a one-element list.
        return make(Variable.class, new Class<?>[]{String.class, List.class, List.class}, name, asList(criterion), list);
    }

    private static FilterState state(Map<String, Object> attrs, final Map<String, Object> lookup, List<Map<String, Object>> entries) {
        // get and contains both read lookup, so a key mapped to null still counts as present;
        // criterionRules relies on this when EXISTS is true for k mapped to null.
        Lookup source = new Lookup() {
            public Object get(String name) {
                return lookup.get(name);
            }

            public boolean contains(String name) {
                return lookup.containsKey(name);
            }
        };
        return new FilterState(source, attrs, map(), new HashMap<String, Boolean>(), entries,
                new HashMap<String, Set<String>>(), RemoteSettings.DEFAULT, 4);
    }

    /**
     * Attribute-only state: an empty lookup and no entries.
     */
    private static FilterState state(Object... attrs) {
        return state(map(attrs), map(), new ArrayList<Map<String, Object>>());
    }

    /**
     * Reads kv as alternating key/value pairs: an odd length throws ArrayIndexOutOfBoundsException
     * at the last key, a non-String key throws ClassCastException, and a repeated key keeps its
     * last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Each name opens its own SharedPreferences file, so the store, applied and pending stores
     * stay separate within a test.
     */
    private S2Provider prefs(String name) {
        return new S2Provider(ctx.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private StateSyncManager manager(S2Provider store, boolean restore, ListHandler handler, ExperimentHolder holder,
                                     ProviderHolder flags, final FilterState state) {
        // The owner's source ignores the version it is asked for and always yields the given
        // state.
        SettingsOwner owner = new SettingsOwner(() -> version -> state, executor);
        // restore is handed to the StateCursor; refreshStateBringsStoredEntriesToGetValue passes
        // true so the state recorded beforehand is read back.
        StateSyncManager ssm = new StateSyncManager(new StateCursor(store, session, restore), store, prefs("pending"),
                Collections.<ElementLoader>singletonList(new ExperimentLoader(owner, null)), handler, holder, flags,
                "app-key", "user", "session", session, new SettingsView(owner));
        ssm.addListener(new HandlerStateListener(handler));
        return ssm;
    }

    private static ClientSession noSession() {
        // Stands in wherever a ClientSession is required but its contents don't matter to the
        // assertion.
        return new ClientSession(new HashMap<Long, Bucket>(), new ArrayList<Object>(), -1L);
    }

    // The stored state is refreshed into a snapshot whose entries reach the store that getValue reads.
    @Test
    public void refreshStateBringsStoredEntriesToGetValue() throws Exception {
        S2Provider store = prefs("store");
        // The state is recorded through a separate StateCursor before the manager is built, so the
        // manager's own cursor (restore true) finds it already in the store.
        ParsedElement element = ContainerElement.parse(new JSONObject("{version:2}"), session);
        new StateCursor(store, session, false).record(new MetaMetaData("session", "cfg", "h1", "dev", "1", element, null, "o", true));
        // The entry is written straight into the same store under key e, beside the recorded
        // state.
        store.edit().putString("e", new ConfigValue("String", "color", "blue").getJson().toString()).commit();
        ListHandler handler = new ListHandler(null, null);
        StateSyncManager ssm = manager(store, true, handler, new ExperimentHolder(session, "exp"), new ProviderHolder(), state());
        ApptimizeManager am = new ApptimizeManager(handler, null, session, ctx, "app-key", store, store, null, null, false);
        ApptimizeVar<String> color = new ApptimizeVar<String>("color", "String", null, "red");

        // After the refresh and an idle of the main looper the callback has run once and getValue
        // returns the stored blue instead of the default red.
        ssm.refreshState(noSession(), new HashSet<Long>(), false, state(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertEquals("blue", am.getValue(color));
        // The key joins type and name as String:color.
        assertTrue(am.getInstantUpdateOrWinnerInfo().containsKey("String:color"));

        // Once e is removed, the second refresh leaves no entry, so getValue falls back to the
        // variable's default.
        store.edit().remove("e").commit();
        ssm.refreshState(noSession(), new HashSet<Long>(), false, state(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("red", am.getValue(color));
    }

    // A config applied before the first foreground is refreshed by the start, and an assignment
    // tracker keeps its assignments and the ids seen.
    @Test
    public void startRefreshesAppliedConfigAndKeepsAssignments() throws Exception {
        Application app = (Application) ctx;
        // Registers the service's binder for bindService to return, so setup can connect to the
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                Robolectric.buildService(ApptimizeService.class).create().get().onBind(null));
        Apptimize.manager = null; // a fresh process
        Apptimize.setup(ctx, "app-key", new ApptimizeOptions());
        // country US satisfies the variable's EQUALS criterion below.
        Apptimize.getManager().setUserAttributes(map("country", "US"));
        ExperimentConfig cfg = config(asList(), asList(variable("color", crit(v("country"), Operator.EQUALS, "US"),
                "{id:11,name:'blue',weight:100}")));
        StateSyncManager ssm = Apptimize.stateSync;
        // Applied before any activity exists; the state comes from ssm.find(4), the same value the
        // test helpers pass to FilterState.
        ssm.applyEvent(cfg, "exp", "h2", noSession(), new HashSet<Long>(), false, ssm.find(4), callback);
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Scans for the first TrackerListener; return ends the test on success, so fail runs only
        // when no listener matches.
        for (StateListener listener : ssm.listeners) {
            if (listener instanceof TrackerListener) {
                // The only variant, id 11, maps to itself in the assignments and is the only id
                // seen.
                assertEquals(Collections.singletonMap(11L, 11L), ((TrackerListener) listener).tracker.getAssignments());
                assertEquals(Collections.singleton(11L), ((TrackerListener) listener).tracker.cache.getSeen());
                return;
            }
        }
        fail("no assignment tracker follows the state");
    }

    // A new config is recorded, run through the loaders, its flags evaluated and its settings handed to the
    // ExperimentHolder.
    @Test
    public void applyEventEvaluatesTargetingAndAssigns() throws Exception {
        // The same criterion targets both the config and the variable; the state's lowercase us
        // still matches, since EQUALS ignores case in criterionRules.
        Criterion us = crit(v("country"), Operator.EQUALS, "US");
        ExperimentConfig cfg = config(asList(us), asList(variable("color", us, "{id:11,name:'blue',weight:100}")));
        S2Provider store = prefs("applied");
        ProviderHolder flags = new ProviderHolder();
        ExperimentHolder holder = new ExperimentHolder(session, "exp");
        AtomicInteger changed = new AtomicInteger();
        // Counts how many times the holder reports a change, separately from the callback.
        holder.setListener(changed::incrementAndGet);
        ListHandler handler = new ListHandler(null, null);
        FilterState state = state("country", "us");
        StateSyncManager ssm = manager(store, false, handler, holder, flags, state);
        // A first apply: the callback runs once, the holder changes once, variant 11 becomes the
        // flag key, color's flag is true, cfg is the current record's element and the record key
        // is stored.
        ssm.applyEvent(cfg, "exp", "h1", noSession(), new HashSet<Long>(), false, state, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertEquals(1, changed.get());
        assertEquals(Collections.singleton(11L), ssm.getSnapshot().getFlagKeys());
        assertEquals(Boolean.TRUE, flags.get().get("color"));
        assertSame(cfg, ssm.getCurrentRecord().getElement());
        assertTrue(store.getSnapshot().containsKey(StateCursor.RECORD_KEY));

        // the same config, session and hash again is only recorded: no new transition
        ssm.applyEvent(cfg, "exp", "h1", noSession(), new HashSet<Long>(), false, state, callback);
        // The callback still fires on the repeat, but the change count stays at 1.
        assertEquals(2, runs.get());
        assertEquals(1, changed.get());

        // a remote config overrides the state: its actions go to the store; events then only reach the default state
        ssm.applyRemoteConfig(cfg);
        assertSame(cfg.getActions(), handler.getBindings());
        // After the remote config the callback still fires (3) while the holder is untouched and
        // no record is current.
        ssm.applyEvent(cfg, "exp", "h2", noSession(), new HashSet<Long>(), false, state, callback);
        assertEquals(3, runs.get());
        assertEquals(1, changed.get());
        assertNull(ssm.getCurrentRecord());
    }

    // StateSyncManager's payload walk gives each targeted variable its allocated variant's value,
    // and each variable with a forced variant (active keys) that variant's, targeted or not.
    @Test
    public void payloadAssignsTargetedOrForcedVariants() throws Exception {
        // color's v1 carries weight 100 and v2 weight 0, so allocation alone always picks v1; size
        // targets FR and misses the state's us.
        Variable color = variable("color", crit(v("country"), Operator.EQUALS, "US"), "{id:11,name:'v1',weight:100,value:'blue'}",
                "{id:12,name:'v2',weight:0,value:'green'}");
        Variable size = variable("size", crit(v("country"), Operator.EQUALS, "FR"), "{id:21,name:'big',weight:100}");
        ExperimentConfig cfg = config(asList(), asList(color, size));
        Method build = null;
        // Picks buildPayload by name, keeping the last match; if none exists, build stays null and
        // setAccessible throws NullPointerException.
        for (Method m : StateSyncManager.class.getDeclaredMethods()) {
            build = m.getName().equals("buildPayload") ? m : build;
        }
        build.setAccessible(true);
        // Two passes: nothing forced, then variants 12 and 21 forced.
        for (Set<Long> forced : asList(new HashSet<Long>(), new HashSet<Long>(asList(12L, 21L)))) {
            Map<String, ConfigValue> payload = new HashMap<String, ConfigValue>();
            Set<Long> active = new HashSet<Long>();
            // The receiver is null because buildPayload is static; payload and active are filled
            // in by the call.
            build.invoke(null, cfg, new HashMap<Long, Bucket>(), new HashMap<Long, Bucket>(), payload, active,
                    new HashMap<String, Long>(), new ArrayList<RuleEntry>(), SettingsBuilder.createDefault(), forced,
                    state("country", "us"), "app-key", "user", session);
            // Empty forced set: color gets blue from v1, size is absent and active is {11}. With
            // {12, 21}: color gets green from the weight-0 v2, size appears despite its FR
            // targeting, and active equals the forced set.
            boolean none = forced.isEmpty();
            assertEquals(none ? "blue" : "green", payload.get("String:color").getValue());
            assertEquals(!none, payload.containsKey("String:size"));
            assertEquals(none ? Collections.singleton(11L) : forced, active);
        }
    }

    // ExperimentLoader fetches the lists a config's criteria need, then lets the config be applied. A list's
    // URL cannot be built from a criterion (Criterion.expandTemplate's pattern is an emptied string: it matches
    // everywhere and has no group), so the fetch is driven from the loader's own FetchTask and CompletionCounter.
    @Test
    public void experimentLoaderFetchesAudienceLists() throws Exception {
        // Port 0 lets the OS pick a free port on loopback; getAddress().getPort() reads it back
        // for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "[\"a\",7]".getBytes("UTF-8");
            // Only /list answers 200 with a JSON array of a string and a number; any other path
            // gets 404, and length -1 sends no body.
            boolean found = exchange.getRequestURI().getPath().equals("/list");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        String list = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
        final FilterState state = state();
        SettingsOwner owner = new SettingsOwner(() -> version -> state, executor);
        ExperimentLoader loader = new ExperimentLoader(owner, null);

        // The callback has already run when loadAsync returns, so completion without lists needs
        // no thread.
        loader.loadAsync(config(asList(crit(v("x"), Operator.EQUALS, "y")), asList()), callback);
        assertEquals(1, runs.get()); // no list needed
        loader.loadSync(config(asList(crit(new KeyProvider("aud"), Operator.INTERSECTS, Collections.singleton("a"))), asList()), callback);
        assertEquals(2, runs.get()); // no URL template for the list: a config error, a SYNC load goes on

        // The counter starts at 1, so this single fetch completes it.
        new FetchTask(loader, list, new CompletionCounter(loader, new AtomicInteger(1), callback, LoadMode.ASYNC)).run();
        assertEquals(3, runs.get());
        // Once the URL is registered as a key, the fetched values appear in the settings view; the
        // number 7 comes back as the string "7".
        SettingsOwner.registerKeys(owner, Collections.singleton(list));
        assertEquals(new HashSet<String>(asList("a", "7")), new SettingsView(owner).getMap().get(list));
        // list + "x" hits the 404 branch, so this fetch fails.
        new FetchTask(loader, list + "x", new CompletionCounter(loader, new AtomicInteger(1), callback, LoadMode.ASYNC)).run();
        assertEquals(3, runs.get()); // a failed list holds an ASYNC load back, not a SYNC one
        // The same failure under SYNC still fires the callback, taking runs from 3 to 4.
        new FetchTask(loader, list + "x", new CompletionCounter(loader, new AtomicInteger(1), callback, LoadMode.SYNC)).run();
        assertEquals(4, runs.get());
    }

    // The rollout stage comes from a stored stage or from sampling the low 28 bits of the app key (a UUID).
    @Test
    public void rolloutPicksStageFromSampling() {
        // The UUIDs differ only in the last group, whose low 28 bits are 0, 0x1000000 (16777216),
        // 0x2000000 (33554432) and 0xFFFFFFF (268435455, the largest 28-bit value).
        String zero = "00000000-0000-0000-0000-000000000000", low = "00000000-0000-0000-0000-000001000000";
        String mid = "00000000-0000-0000-0000-000002000000", top = "00000000-0000-0000-0000-00000fffffff";
        try {
            // Without the blacklist flag, zero gives FIRST, low gives LAST, mid and an unparsable
            // key give BASELINE, and developer mode gives BASELINE even for zero.
            assertStage(zero, false, RolloutStage.FIRST);
            assertStage(low, false, RolloutStage.LAST);
            assertStage(mid, false, RolloutStage.BASELINE);
            assertStage("not-a-uuid", false, RolloutStage.BASELINE);
            assertStage(zero, true, RolloutStage.BASELINE);
            SdkRuntime.setBlacklistedDevice(true); // the rollout is active
            // With the flag set, the same keys move: zero gives LAST with isEnabled true, mid
            // gives ENABLED, top gives DISABLED with isEnabled false, and developer mode turns top
            // into ENABLED.
            assertStage(zero, false, RolloutStage.LAST);
            assertTrue(RolloutManager.isEnabled());
            assertStage(mid, false, RolloutStage.ENABLED);
            assertStage(top, false, RolloutStage.DISABLED);
            assertFalse(RolloutManager.isEnabled());
            assertStage(top, true, RolloutStage.ENABLED);
        } finally {
            // The flag is static, so it is reset even on failure to keep it from leaking into
            // other tests.
            SdkRuntime.setBlacklistedDevice(false);
        }
    }

    private void assertStage(String appKey, boolean developer, RolloutStage expected) {
        // resolveStage keeps the stage in static state, which getStageValue then reads; each call
        // overwrites the previous stage.
        RolloutManager.resolveStage(ctx, appKey, new DeveloperModeCheck(developer));
        assertEquals(expected.getValue(), RolloutManager.getStageValue());
    }

    // Targeting rules: comparisons, lists, sets, maps, groups and lookups, three-valued (null = indeterminate).
    @Test
    public void criterionRules() throws Exception {
        // Attributes n=5, s="Abc", five="5", b=true, tags {b, c}; lookup k mapped to null; one
        // entry {id:1, kind:x}; flag f set to true through withFlags.
        FilterState s = state(map("n", 5, "s", "Abc", "five", "5", "b", true, "tags", new HashSet<String>(asList("b", "c"))),
                map("k", null), asList(map("id", 1, "kind", "x"))).withFlags(Collections.singletonMap("f", true));
        Provider entries = new ContextProvider("e", session);
        // Each row holds the expected result, provider, operator and operand, with null meaning
        // indeterminate. For example, "3" compares numerically below 5, "5" equals 5, 5.0 equals 5
        // so NOT_EQUALS is false, the regex "(" is invalid and gives null, and IN over {null, 4}
        // is null while {null, 5} is true.
        Object[][] cases = {
                {true, v("n"), Operator.GREATER_THAN, "3"},
                {true, v("five"), Operator.EQUALS, 5}, {false, v("n"), Operator.NOT_EQUALS, 5.0},
                {true, v("s"), Operator.EQUALS, "aBC"}, {true, new LiteralProvider("x"), Operator.EQUALS, "X"},
                {true, v("s"), Operator.MATCHES, "a.c"},
                {true, v("s"), Operator.NOT_MATCHES, "b"}, {null, v("s"), Operator.MATCHES, "("},
                {null, v("s"), Operator.GREATER_THAN, "a"}, {null, v("none"), Operator.EQUALS, "x"},
                {null, null, Operator.EQUALS, "x"}, {true, v("b"), Operator.IS_TRUE, null},
                {true, new ContextProvider("f", session), Operator.IS_TRUE, null},
                {true, v("n"), Operator.IN, asList("4", 5)}, {false, v("n"), Operator.NOT_IN, asList(5)},
                {null, v("n"), Operator.IN, asList(null, 4)}, {true, v("n"), Operator.IN, asList(null, 5)},
                {true, v("tags"), Operator.INTERSECTS, Collections.singleton("b")},
                {true, entries, Operator.CONTAINS_MAP, map("id", 1.0)},
                {false, entries, Operator.CONTAINS_MAP, map("id", 1, "kind", "y")},
                {true, null, Operator.IS_NULL, "k"}, {true, null, Operator.EXISTS, "k"},
                {false, null, Operator.EXISTS, "absent"},
                {true, null, Operator.IS_NULL, null}, {true, null, Operator.IS_KNOWN_OPERATOR, Operator.IN.toString()},
                {null, v("n"), Operator.UNKNOWN, 1},
        };
        for (Object[] c : cases) {
            // The row itself is the assertion message, so a failure names the case.
            assertEquals(Arrays.toString(c), c[0], crit((Provider) c[1], (Operator) c[2], c[3]).evaluate(s));
        }
        // t is true (5 = 5), f is false (5 ≠ 6) and u is indeterminate because attribute no is
        // absent.
        Criterion t = crit(v("n"), Operator.EQUALS, 5), f = crit(v("n"), Operator.EQUALS, 6), u = crit(v("no"), Operator.EQUALS, 1);
        // AND is false when any part is false, null when one is indeterminate, and null for an
        // empty list; OR is true if any part is true, else null if one is indeterminate; NOT with
        // two operands gives null.
        Object[][] groups = {
                {false, Operator.AND, asList(t, u, f)}, {null, Operator.AND, asList(t, u)}, {null, Operator.AND, asList()},
                {true, Operator.OR, asList(u, t)}, {null, Operator.OR, asList(f, u)},
                {true, Operator.NOT, asList(f)}, {null, Operator.NOT, asList(t, f)},
                {true, Operator.IS_INDETERMINATE, asList(u)}, {true, Operator.IS_DETERMINATE, asList(f)},
        };
        for (Object[] g : groups) {
            // A group criterion has no provider and takes its operand list as the value.
            assertEquals(Arrays.toString(g), g[0], crit(null, (Operator) g[1], g[2]).evaluate(s));
        }
        // a comparison without a provider is reported as it is evaluated, without a value
        assertEquals(1, Criterion.toJsonArrayFor(asList(crit(null, Operator.EQUALS, "x")), s).length());
    }

    // Settings and targeting states that differ in one part only are not equal.
    @Test
    public void settingsAndStatesDifferingInOnePartAreNotEqual() {
        List<String> a = asList("a"), b = asList("b");
        Map<String, String> none = new HashMap<String, String>();
        // The arguments are four longs, four lists, a map and two more lists.
        RemoteSettings settings = new RemoteSettings(1L, 2L, 3L, 4L, a, a, a, a, none, a, a);
        assertEquals(settings, new RemoteSettings(1L, 2L, 3L, 4L, a, a, a, a, none, a, a));
        // Each inequality changes a single argument, the second list, the tenth argument and the
        // last argument in turn, leaving the rest equal.
        assertNotEquals(settings, new RemoteSettings(1L, 2L, 3L, 4L, a, b, a, a, none, a, a));
        assertNotEquals(settings, new RemoteSettings(1L, 2L, 3L, 4L, a, a, a, a, none, b, a));
        assertNotEquals(settings, new RemoteSettings(1L, 2L, 3L, 4L, a, a, a, a, none, a, b));
        FilterState s = state();
        // withGroups adds one group membership, and that alone makes the states unequal.
        assertNotEquals(s, s.withGroups(Collections.singletonMap("list", Collections.singleton("user"))));
    }
}
