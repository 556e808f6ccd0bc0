package com.apptimize;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Visual editor capture and visual changes on live views, with their matching rules and converters.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class VisualEditorTest {
    public static class ScreenActivity extends Activity {
        TextView text;
        Button button;
        CheckBox check;
        View plain;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            text = new TextView(this);
            text.setPadding(4, 0, 6, 0);
            text.setGravity(Gravity.BOTTOM | Gravity.END);
            plain = new View(this);
            plain.setBackground(new ColorDrawable(Color.BLUE));
            button = new Button(this);
            check = new CheckBox(this);
            root.addView(text);
            root.addView(button);
            root.addView(check);
            root.addView(new ScrollView(this));
            root.addView(plain);
            setContentView(root);
        }
    }

    // The dashboard side of SyncClient: records what the capture asks it to send.
    static class CapturingClient extends SyncClient {
        final List<JSONObject> sent = new CopyOnWriteArrayList<>();
        volatile boolean connected = true;

        CapturingClient(SessionManager session) {
            super("c", "k", "s", "ws://127.0.0.1:9/", (uri, cb, headers) -> null,
                    (SettingsStore) Proxy.newProxyInstance(SettingsStore.class.getClassLoader(),
                            new Class[]{SettingsStore.class}, (p, m, a) -> null), () -> { }, session, true);
        }

        @Override public boolean isConnected() { return connected; }
        @Override public void sendMessage(JSONObject message) { sent.add(message); }
    }

    private SessionManager session;
    private CapturingClient client;
    private PresenterManager manager;
    private DashboardStandIn dashboard;

    // the library's own wiring, with the dashboard at serverUrl (none if null)
    private void setup(String serverUrl) {
        Application app = RuntimeEnvironment.getApplication();
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));
        Apptimize.manager = null; // a fresh process
        Apptimize.setup(app, "app-key", new ApptimizeOptions().setServerUrl(serverUrl));
        manager = Apptimize.presenter;
        session = Apptimize.sessionManager;
    }

    // a presenter manager whose SyncClient records its sends
    private void startCapturing() {
        session = new SdkInitializer().getValue();
        client = new CapturingClient(session);
        manager = new PresenterManager(getClass().getClassLoader(), null, client, session, new ListHandler(null, null),
                new Scheduler(), new AppInfo(RuntimeEnvironment.getApplication()), false);
    }

    @After
    public void stop() throws Exception {
        if (manager != null) {
            manager.getUploader().retryTimer.cancel();
        }
        if (dashboard != null) {
            Apptimize.syncClient.stop();
            dashboard.stop(1000);
        }
    }

    // The dashboard connects when the app comes to the foreground; the current activity's hierarchy is
    // uploaded, then its screenshot with that hierarchy, as gzip frames of the SyncClient. Text views, whose unset hint
    // is a JSON null, keep their elements.
    @Test
    public void resumedActivityIsSentAsHierarchyAndScreenshot() throws Exception {
        dashboard = DashboardStandIn.startNew();
        setup(dashboard.url());
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        String reporter = manager.getUploader().reporterId;
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 800 && (got.isEmpty() || !isScreenshot(got.get(got.size() - 1))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = dashboard.received.poll(25, TimeUnit.MILLISECONDS);
            if (text != null) {
                got.add(text);
            }
        }
        JSONObject wrapper = new JSONObject(got.get(got.size() - 1));
        JSONObject shot = wrapper.getJSONObject(wrapper.keys().next()); // SyncClient's envelope keys are emptied

        assertEquals(reporter, shot.getString("reporter"));
        if (shot.has("hierarchy")) { // absent when the window was not laid out yet at the hierarchy's upload
            assertEquals(manager.buildActivityJson(activity).toString(), shot.getJSONArray("hierarchy").toString());
        }
        View decor = activity.getWindow().getDecorView();
        assertEquals(decor.getWidth(), shot.getInt("width"));
        assertEquals(decor.getHeight(), shot.getInt("height"));
        assertTrue(Base64.decode(shot.getString("image"), Base64.NO_WRAP).length > 0);
        // the hierarchy upload went before (its own keys are emptied too; its value is the reporter id)
        assertTrue(got.subList(0, got.size() - 1).stream().anyMatch(m -> m.contains(reporter)));
        for (View view : asList(activity.text, activity.button, activity.check)) {
            assertTrue(manager.dataManager.findBinding(view).toJson().length() > 0);
        }
    }

    // a screenshot message: SyncClient's envelope around an object that carries the image
    private static boolean isScreenshot(String text) {
        try {
            JSONObject wrapper = new JSONObject(text);
            JSONObject inner = wrapper.optJSONObject(wrapper.keys().next());
            return inner != null && inner.has("image");
        } catch (Exception notJson) {
            return false;
        }
    }

    // A screenshot that cannot be sent is retried with its key; an unchanged one is not sent again until the
    // dashboard asks for everything.
    @Test
    public void screenshotIsRetriedWhileDisconnectedAndNotResentUnchanged() throws Exception {
        startCapturing();
        client.connected = false;
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ScreenshotReporter reporter = manager.getUploader();
        ScreenshotReporter.handleActivity(reporter, activity);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ScreenshotReporter.sendScreenshot(reporter, activity, bitmap, null, false);
        assertTrue(client.sent.isEmpty());

        String key = reporter.screenshotKey;
        client.connected = true;
        for (int i = 0; i < 200 && client.sent.isEmpty(); i++) {
            Thread.sleep(25); // the retry comes 200 ms later
        }
        JSONObject retried = client.sent.get(0);
        assertEquals(1, retried.getInt("retry"));
        assertEquals(key, retried.getString("key"));

        ScreenshotReporter.sendScreenshot(reporter, activity, bitmap, null, false);
        assertEquals(1, client.sent.size());
        manager.getLazyCallback().onStop(); // the dashboard asks for everything again
        ScreenshotReporter.sendScreenshot(reporter, activity, bitmap, null, false);
        JSONObject resent = client.sent.get(1);
        assertEquals(0, resent.getInt("retry"));
        assertNotEquals(key, resent.getString("key"));
    }

    private JSONObject update(View view, String... changes) throws Exception {
        JSONArray json = new JSONArray();
        for (String change : changes) {
            json.put(new JSONObject(change));
        }
        JSONArray path = Action.serialize(manager.dataManager.findBinding(view).getRecords());
        return new JSONObject().put("path", path).put("changes", json);
    }

    // an experiment config whose one variant carries the updates (built as ExperimentConfig.parse builds it: its keys are hidden)
    private ExperimentConfig config(JSONArray updates) throws Exception {
        JSONObject json = new JSONObject("{name:v,variants:[{}]}");
        json.getJSONArray("variants").getJSONObject(0).put("updates", updates);
        Constructor<ExperimentConfig> c = ExperimentConfig.class.getDeclaredConstructor(int.class, String.class,
                int.class, List.class, List.class, Targeting.class, Rollout.class, List.class, List.class, List.class, List.class);
        c.setAccessible(true);
        List<Object> none = Collections.emptyList();
        return c.newInstance(4, "exp", 5, none, asList("k"), Targeting.fromJson(json, session),
                Rollout.fromJson(json, session), none, none, none, asList(Variable.fromJson(json, session)));
    }

    private void preview(Integer version, List<PathUpdate> updates) {
        new StyleUpdateTask(manager, version, updates).run();
        drainMainLooper();
    }

    // runs the main looper's tasks one at a time, and fails if they have not drained after a bound
    private static void drainMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int tasks = 0; tasks < 500 && !looper.isIdle(); tasks++) {
            looper.runOneTask();
        }
        assertTrue("the main looper keeps running tasks", looper.isIdle());
    }

    // With no dashboard, the resumed activity is bound; an experiment config's changes change the matched
    // views' bound properties, in dp/sp and colour, and a config without them restores them. (CheckedBinding,
    // ScrollViewBindings and the gravity setter are named by emptied strings, so they cannot be written: a gravity
    // change is logged as a failed write, leaves the view as it was and asks for no more layouts.)
    @Test
    public void matchedViewsChangeAndAreRestoredWhenTheChangeIsDropped() throws Exception {
        setup(null);
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        TextView text = activity.text;
        // (the colour with its alpha, as the bindings read it: a value that reads back otherwise is written on every layout)
        JSONArray updates = new JSONArray()
                .put(update(text, "{property:paddingLeft,value:10}", "{property:textSize,value:20}",
                        "{property:verticalGravity,value:16}"))
                .put(update(activity.plain, "{property:backgroundTint,value:[255,0,0,255]}"));
        ListHandler store = Apptimize.getManager().getStore();
        ShadowLog.clear();
        store.dispatch(config(updates), "", null, true);
        drainMainLooper();
        assertEquals(Gravity.BOTTOM | Gravity.END, text.getGravity());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof SdkException));
        assertEquals(20, text.getPaddingLeft()); // dp at density 2
        assertEquals(40f, text.getTextSize(), 0f);
        assertEquals(Color.RED, activity.plain.getBackgroundTintList().getDefaultColor());

        // the app writes an overridden property: the change is applied again, the app's value is kept for the restore
        text.setTextSize(3f);
        manager.dataManager.getFactory().onInvoke(text, TextView.class.getMethod("setTextSize", float.class));
        drainMainLooper();
        assertEquals(40f, text.getTextSize(), 0f);

        Integer version = manager.matcher.getFirstGeneration();
        store.dispatch(config(new JSONArray()), "", null, true);
        drainMainLooper();
        assertEquals(4, text.getPaddingLeft());
        assertEquals(6f, text.getTextSize(), 0f);
        assertEquals(Gravity.BOTTOM | Gravity.END, text.getGravity());
        assertNull(activity.plain.getBackgroundTintList());

        // a dashboard preview built against an older matcher is ignored
        preview(version, PathUpdate.listFromJson(updates, session));
        assertEquals(4, text.getPaddingLeft());
    }

    private static Action action(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return new Action(map);
    }

    // Selector steps: loose equality, fallback to the lookup; matcher: score order, change kinds, generations.
    @Test
    public void selectorsScoreAndMatcherKeepsOnlyTheLatestUpdate() {
        Action step = action("class", "x.T", "index", 1);
        assertEquals(2, step.matchScore(action("class", "x.T", "index", 1L, "kind", "v"), null));
        assertEquals(-1, step.matchScore(action("class", "x.T", "index", 2), null));
        assertEquals(1, action("text", "hi").matchScore(action("class", "x.T"), name -> "text".equals(name) ? "hi" : null));
        assertEquals(-1, action("text", "hi").matchScore(action("class", "x.T"), new EmptyValueLookup()));

        PropertyBinding p1 = new PropertyBinding("alpha", 0.5), p2 = new PropertyBinding("text", "x");
        FeatureChange f = new FeatureChange("pause", null);
        Action root = action("class", "A"), general = action("class", "V"), specific = action("class", "V", "index", 0);
        ComponentMatcher m = ComponentMatcher.create();
        m.applyUpdates(asList(new PathUpdate(asList(root, general), asList((PendingChange) p1)),
                new PathUpdate(asList(root, specific), asList(p2, f))));
        Action screen = action("class", "A", "kind", "k"), view = action("class", "V", "index", 0);
        ComponentMatcher matched = m.matchAgainst(screen, new EmptyValueLookup()).matchChildren(view, new EmptyValueLookup());
        assertEquals(asList(p2, f, p1), matched.getComponents()); // the more specific selector first
        assertEquals(asList(p2, p1), matched.getPropertyBindings());
        assertEquals(asList(f), matched.getFeatureChanges());
        assertTrue(m.matchAgainst(screen, null).matchChildren(action("class", "W"), null).isEmpty());

        m.applyUpdates(asList(new PathUpdate(asList(root, general), asList((PendingChange) p2))));
        assertEquals(Integer.valueOf(2), m.getFirstGeneration());
        assertEquals(asList(p2), m.matchAgainst(screen, null).matchChildren(view, null).getComponents());
        m.applyUpdates(Collections.<PathUpdate>emptyList());
        assertTrue(m.isEmpty());
    }

    // px/dp conversion and its composition order, colour lists, padding and vertical gravity accessors.
    @Test
    public void convertersAndPropertyAccessors() throws Exception {
        DensityConverter dp = DensityConverter.forDensity(RuntimeEnvironment.getApplication().getResources());
        assertEquals(11, dp.convert(21));
        assertEquals(20, dp.reverse(10));
        ComposedConverter<Number, Number, Number> composed = ComposedConverter.compose(new DensityConverter(3), new DensityConverter(0.5f));
        assertEquals(1, composed.convert(1)); // first converter, then the second
        assertEquals(2, composed.reverse(1));

        ColorStateListType color = new ColorStateListType();
        assertEquals("[255,128,0,128]", color.toJson(ColorStateList.valueOf(0x80FF8000)).toString());
        assertEquals(0xFFFF8000, color.fromJson(new JSONArray("[255,128,0]")).getDefaultColor());
        assertNull(color.fromJson(JSONObject.NULL));
        assertEquals(JSONObject.NULL, color.toJson(null));

        setup(null);
        BindingRegistry registry = manager.dataManager.getFactory();
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        TextView text = activity.text;
        assertEquals(Gravity.BOTTOM, registry.find(text, "verticalGravity").read(text));
        registry.find(text, "paddingRight").write(text, 5);
        assertEquals(4, text.getPaddingLeft());
        assertEquals(10, text.getPaddingRight());
        assertEquals(2, registry.find(text, "paddingLeft").read(text));
        assertNull(registry.find(activity.plain, "text"));
    }
}
