package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// Public facade of the SDK: setup() builds the library's parts, startInternal() sets them going.
public class Apptimize {
    private static final String TAG = Apptimize.class.getSimpleName();
    private static final String PREFERENCES = "com.apptimize";
    private static final String PUBLIC_PREFERENCES = "com.apptimize.public";

    // Opaque control flag read by the loops of ConfigSnapshotStore (0 = normal).
    public static int controlFlag = 0;

    // Set once the first experiments-processed callback has run onFirstExperimentsProcessed().
    static final AtomicBoolean experimentsProcessed = new AtomicBoolean(false);

    // The runtime core, set by the start; null until the SDK has started.
    static volatile ApptimizeManager manager;

    // The parts the start creates.
    static SessionManager sessionManager;
    static ConfigSnapshotStore snapshots;
    static StateSyncManager stateSync;
    static SyncClient syncClient;
    static PresenterManager presenter;
    static ActivityLifecycleTracker lifecycleTracker;
    static MessengerServiceClient serviceClient;
    static ApptimizeOptions options;

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(String testName, boolean firstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(String testName);

        void onUnenrolledInTest(String testName);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    // Builds the library's parts for this app; they start when the app first comes to the foreground.
    // One graph per process: a second call returns at once.
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions someOptions) {
        if (manager != null) {
            return;
        }
        final Application application = (Application) context.getApplicationContext();
        final Properties properties = someOptions.getProperties();
        ApptimizeManager.validateProperties(properties);
        options = someOptions;

        sessionManager = new SdkInitializer().getValue();
        // the trace file is a build switch, as TraceLogger's own methods check it
        if (BuildFlags.enabled) {
            TraceLogger.getInstance(application);
        }
        final boolean debuggable = AppUtils.isDebuggable(application, sessionManager);
        RolloutManager.resolveStage(application, appKey, new DeveloperModeCheck(debuggable));
        final String anonymousUserId = AppUtils.getAnonymousUserId(application, sessionManager);
        final String userId = AppUtils.getStoredUserId(application);
        final String sessionId = UUID.randomUUID().toString();
        final ListHandler store = new ListHandler(anonymousUserId, userId);
        final S2Provider primary = new S2Provider(application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
        final S2Provider secondary = new S2Provider(application.getSharedPreferences(PUBLIC_PREFERENCES, Context.MODE_PRIVATE));
        final ListenerRegistry lifecycleCallbacks = new ResultCollector(new RegistrationHandler() {
            @Override
            public void handle(LifecycleListener result) {
                if (result instanceof Application.ActivityLifecycleCallbacks) {
                    application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) result);
                }
            }
        });

        snapshots = new ConfigSnapshotStore(application, sessionManager, true, true);
        final SettingsOwner lists = new SettingsOwner(null, Executors.newSingleThreadExecutor());
        stateSync = new StateSyncManager(new StateCursor(primary, sessionManager, true), primary, secondary,
                Collections.<ElementLoader>singletonList(new ExperimentLoader(lists, null)), store,
                new ExperimentHolder(sessionManager, appKey), new ProviderHolder(), appKey,
                userId != null ? userId : store.getAnonymousUserId(), sessionId, sessionManager, new SettingsView(lists));
        lists.stateSource = stateSync;
        stateSync.addListener(new HandlerStateListener(store));
        stateSync.addListener(new TrackerListener(new AssignmentTracker(primary, sessionManager)));
        store.addOnExperimentsProcessedListener(new ExperimentsProcessedListener(stateSync));

        // with no dashboard address set, nothing connects
        final String serverUrl = someOptions.getServerUrl();
        syncClient = serverUrl == null ? null : new SyncClient(appKey, anonymousUserId, sessionId, serverUrl,
                SocketConnection::new, stateSync, stateSync, sessionManager, false);
        // records go to the event queue (its work on its own thread) and to the dashboard when there is one
        final ThreadPoolExecutor eventExecutor =
                new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        final CallbackRegistry callbacks = new CallbackRegistry();
        store.setEventPath(EventDatabase.getInstance(application, StoreType.DEFAULT, eventExecutor), eventExecutor, callbacks);
        if (syncClient != null) {
            syncClient.registerCallback(callbacks);
        }
        manager = new ApptimizeManager(store, syncClient, sessionManager, application, appKey, primary, secondary,
                someOptions, properties, debuggable);
        manager.initialize();

        // the hook runtime declines where the device check says so, and hooks then run in Java
        r3.a(application, sessionManager, false, null, null);
        presenter = new PresenterManager(application.getClassLoader(), lifecycleCallbacks, syncClient, sessionManager,
                store, new Scheduler(), new AppInfo(application), false);
        DebugLogger.initialize(sessionManager, application, store, presenter);
        serviceClient = new MessengerServiceClient(sessionManager.getSessionTracker(), application, sessionManager.getEvents());
        sessionManager.getStore().setClient(serviceClient);

        lifecycleTracker = new ActivityLifecycleTracker(lifecycleCallbacks, sessionManager, snapshots);
        lifecycleTracker.addListener(new AppLifecycleListener() {
            @Override
            public void onFirstForeground(Activity activity) {
                startInternal();
            }

            @Override
            public void onReturnToForeground(Activity activity) {
                if (syncClient != null) {
                    syncClient.setBlocked(false);
                }
            }

            @Override
            public void onEnterBackground() {
                if (syncClient != null) {
                    syncClient.setBlocked(true);
                }
            }
        });
    }

    // Sets going the parts that run by themselves: the replicated state channel, the stored experiment state,
    // the dashboard channel (when a server address is set) and the cross-process client; none of them while the
    // crash guard is not usable. Then the guard's report goes out.
    static void startInternal() {
        if (manager == null) {
            return;
        }
        if (snapshots.isUsable()) {
            startParts();
        }
        snapshots.flushPending(sessionManager);
    }

    private static void startParts() {
        sessionManager.getStore().start();
        serviceClient.bind();
        final ClientSession session = new ClientSession(Collections.<Long, Bucket>emptyMap(), Collections.emptyList(), -1L);
        // "experiments processed" goes to the main thread after the snapshot that the refresh posts there
        stateSync.refreshState(session, stateSync.getCachedKeys(), false, stateSync.find(-1), new FlagHolder() {
            @Override
            public void run() {
                sessionManager.getTaskFactory().post(ExecutorKind.MAIN, new PublishTask(stateSync, session));
            }
        });
        if (syncClient != null) {
            syncClient.setBlocked(false);
        }
    }

    // The runtime core behind the calls that no provider below covers.
    public static ApptimizeManager getManager() {
        return manager;
    }

    public static <T> ApptimizeVar<T> declareVariable(ApptimizeVar<T> variable) {
        return new ApptimizeVarProvider(variable).getValue();
    }

    public static boolean isFeatureFlagOn(String name) {
        return new BooleanVariableLoader(name, options).getValue();
    }

    public static int getInteger(String name, int defaultValue) {
        return new IntVariableLoader(defaultValue, name, options).getValue();
    }

    public static double getDouble(String name, double defaultValue) {
        return new DoubleValueProvider(defaultValue, name, options).getValue();
    }

    public static String getUserId() {
        return new StringValueProvider().getValue();
    }

    public static String getAnonymousUserId() {
        return new IdValueProvider().getValue();
    }

    public static Object getUserAttribute(String name) {
        return new AttributeLookup(name).getValue();
    }

    // Runs the variant's method of a code-block test (or its baseline); the variant's RuntimeException is thrown on.
    public static void runTest(String testName, ApptimizeTest test) {
        RuntimeException e = new TestErrorProvider(test, testName, options).getValue();
        if (e != null) {
            throw e;
        }
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoProvider(options).getValue();
    }

    static void printNotice(String message) {
        Log2.logInfo(TAG, message);
    }

    static void onLoggingEnabled() {
        DebugLogger.enable();
    }

    // Runs once after the first experiments have been processed.
    static void onFirstExperimentsProcessed() {
        DebugLogger.sendSessionInfo();
    }
}
