/*
 * Keeps one ViewBinding and one action list per tracked Activity, view handle or other object,
 * creating each lazily on first request and caching it in one of three PayloadStores. Nearly every
 * entry point first asks the Scheduler to check the calling thread (and, for Activities, the
 * Activity itself), and event-driven work is handed to that Scheduler as task objects rather than
 * run inline. The constructor wires the binding registry, Config, EventBus, ScreenshotReporter and
 * lifecycle listeners together. Static accessors at the end let those helper classes reach the
 * private methods. Visibility gating decides whether an Activity is described or bound at all.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenterManager {
    /** If set, an Activity only counts as visible when AppUtils.isExplicitlyEnabled accepts it. */
    final boolean restrictVisibility;
    /**
     * Supplies the resources for hook registration, receives the screenshot reporter, and applies
     * style rules when dashboard config arrives.
     */
    AppInfo appContext;
    /**
     * Refreshed after config is applied, after listeners are attached and on flush, so those steps
     * always end with a new report pass.
     */
    final ScreenshotReporter screenshotReporter;

    final ListHandler listHandler;

    /**
     * Besides checking threads and Activities, this scheduler runs or schedules the refresh,
     * update, pause and event tasks posted by this class.
     */
    final Scheduler threadChecker;
    final Config dataManager;
    /**
     * Passed to each newly created ViewBinding, and its first generation is read when styles are
     * applied.
     */
    ComponentMatcher matcher;

    /**
     * Each store maps a key both to its ViewBinding (find/put) and to its action list
     * (getList/putList); the two caches are filled independently.
     */
    private final PayloadStore<Activity> activityPresenters;
    final PayloadStore<Object> objectPresenters;
    PayloadStore<ViewHandle> viewPresenters;

    /*
     * Weakly keyed visibility of tracked objects.
     */
    final Map<Object, Boolean> visibilityMap;

    private final ViewListener viewListener;
    private BindingRegistry hooks;
    private EventBus eventBus;
    private final SessionManager sessionManager;

    /**
     * loaderCallback and context are dereferenced unconditionally and must be non-null, while
     * lifecycleCallbacks and syncClient may be null and their registrations are then skipped.
     */
    public PresenterManager(ClassLoader classLoader, ListenerRegistry lifecycleCallbacks, SyncClient syncClient, SessionManager sessionManager, ListHandler loaderCallback, Scheduler scheduler, AppInfo context, boolean restrictVisibility) {
        int debug = debugFlag;
        activityPresenters = new PayloadStore<>(true);
        objectPresenters = new PayloadStore<>(true);
        viewPresenters = new PayloadStore<>(false);

        visibilityMap = new WeakHashMap<>();
        matcher = ComponentMatcher.create();

        threadChecker = scheduler;
        this.sessionManager = sessionManager;
        appContext = context;
        listHandler = loaderCallback;

        // The EventBus listener is given this manager, so bus events reach it through the static
        // accessors below.
        eventBus = new EventBus(threadChecker, sessionManager);
        eventBus.addListener(new EventBusListener(this, null));

        hooks = new BindingRegistry();
        viewListener = new ViewListener(this);
        // Config needs the registry and the registry needs Config, so the registry is created
        // empty, Config is built from it, and only then is Config set back on it.
        dataManager = new Config(classLoader, hooks, scheduler, viewListener, sessionManager);
        this.restrictVisibility = restrictVisibility;
        hooks.setConfig(dataManager);

        // Hooks are registered only after the registry holds its Config.
        initHooks(hooks, context);

        // Built after Config so that it can take this fully wired manager and the session's task
        // factory.
        screenshotReporter = new ScreenshotReporter(this, syncClient, sessionManager.getTaskFactory(), scheduler);
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.register(new PresenterLifecycleCallbacks(this, null));
        }

        if (syncClient != null) {
            // Creates the lazy callback on first use, so a later getLazyCallback call returns this
            // same instance.
            syncClient.setHandler(getLazyCallback());
        }

        context.setScreenshotReporter(screenshotReporter);

        // If bindings were loaded before construction, a non-immediate refresh is scheduled right
        // away instead of waiting for the next load callback.
        if (loaderCallback.getBindings() != null) {
            postRefresh(false);
        }

        loaderCallback.addCallback(new FlagResetCallback(this, null));

        // The screen-event listener and page-event handler are added only while the runtime
        // reports itself active.
        if (ApptimizeRuntime.isActive()) {
            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.register(new ScreenEventListener(this, null));
            }
            dataManager.getViewTracker().addHandler(new PageEventHandler(this, null));
        }

        if(debug != 0) {
            boolean status = FlagHolder.flag;
            FlagHolder.flag = !status;
        }
    }

    /**
     * Registers every binding group against the one registry in this fixed sequence; the log,
     * resource and app groups also receive the app's resources or the AppInfo.
     */
    private static void initHooks(BindingRegistry registry, AppInfo appInfo) {
        Resources resources = appInfo.getResources();
        LogTags.register(registry, resources);
        ResourceBindings.register(registry, resources, appInfo);
        SearchViewRegistrar.register(registry);
        ScrollViewBindings.register(registry);
        BaseBindings.register(registry);
        CommonBindings.register(registry);
        ExtendedBindings.register(registry);
        CheckedBinding.registerBindings(registry);
        AdditionalBindings.register(registry);
        SupplementalBindings.register(registry);
        OptionalBindings.register(registry);
        AppBindings.register(registry, appInfo);
    }

    /**
     * Uses the scheduler's schedule call rather than run, so the refresh is queued instead of
     * executed through the run path used by the other tasks.
     */
    private void postRefresh(boolean refreshNow) {
        threadChecker.schedule(new RefreshTask(this, refreshNow));
    }

    /**
     * Return a JSON description of a single Activity followed by the tracked views.
     *
     * @param a Activity to describe
     * @return JSONArray for the Activity, empty if the Activity is not visible.
     */
    public JSONArray buildActivityJson(Activity a) {
        int debug = debugFlag;
        // Checks happen before visibility is tested, and getActivityPresenter creates and caches a
        // binding if none exists, so describing an Activity also registers it; with two tracked
        // views the array holds three objects, the Activity first.
        threadChecker.checkActivity(a);
        threadChecker.checkThread();
        JSONArray result = new JSONArray();
        if (isVisible(a)) {
            result.put(getActivityPresenter(a).toJson());
            // Adds every tracked view binding, not only views belonging to this Activity.
            for (ViewBinding binding : viewPresenters.values()) {
                result.put(binding.toJson());
                if (debug != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Find-or-create: the first call for an Activity builds its binding and caches it, and later
     * calls return that cached instance.
     */
    final ViewBinding getActivityPresenter(Activity observable) {
        threadChecker.checkActivity(observable);
        threadChecker.checkThread();

        ViewBinding viewBinding = activityPresenters.find(observable);
        if(viewBinding != null) {
            return viewBinding;
        }

        viewBinding = ViewBinding.forActivity(observable, matcher, dataManager);
        activityPresenters.put(observable, viewBinding);

        return viewBinding;
    }

    /**
     * Unlike the Activity variant, only the thread is checked; the owning Activity is just passed
     * into the new binding.
     */
    private ViewBinding getViewPresenter(Activity ownerActivity, ViewHandle handle, View view) {
        threadChecker.checkThread();
        final ViewBinding viewBinding = viewPresenters.find(handle);
        if(viewBinding != null) {
            return viewBinding;
        }
        ViewBinding newBinding = ViewBinding.forViewHandle(handle, ownerActivity, view, matcher, dataManager);
        viewPresenters.put(handle, newBinding);
        return newBinding;
    }

    /**
     * Cached per container object; ownerView and index only matter on the first call, when the
     * binding is created.
     */
    final ViewBinding getObjectPresenter(Object container, View ownerView, Integer index) {
        threadChecker.checkThread();

        ViewBinding viewBinding = objectPresenters.find(container);
        if(viewBinding != null) {
            return viewBinding;
        }

        viewBinding = ViewBinding.forObject(container, ownerView, index, matcher, dataManager);
        objectPresenters.put(container, viewBinding);

        return viewBinding;
    }

    /**
     * The list is created once per Activity from an action built from strings[0] and the
     * Activity's class, then cached in the store's list slot.
     */
    private List<Action> getActivityBindings(Activity activity) {
        threadChecker.checkActivity(activity);
        threadChecker.checkThread();
        List<Action> bounds = activityPresenters.getList(activity);
        if (bounds != null) {
            return bounds;
        }
        Action source = ActionFactory.create(strings[0], activity.getClass(), null);
        final ComponentList componentList = new ComponentList(this, source);
        activityPresenters.putList(activity, componentList);
        bounds = componentList;
        return bounds;
    }

    private List<Action> getViewBindings(Activity activity, ViewHandle srcHandle) {
        threadChecker.checkThread();
        List<Action> actions = viewPresenters.getList(srcHandle);
        if (actions != null) {
            return actions;
        }
        // srcHandle.get() must return a view here, since its class, along with the Activity's
        // class, is part of the action key built from strings[5].
        Action releaseSource = ActionFactory.create(strings[5], srcHandle.get().getClass(), activity.getClass());
        final RootComponentList rootComponentList = new RootComponentList(this, releaseSource);
        viewPresenters.putList(srcHandle, rootComponentList);
        actions = rootComponentList;
        return actions;
    }

    private List<Action> getObjectBindings(Object event, Integer index) {
        threadChecker.checkThread();
        List<Action> actions = objectPresenters.getList(event);
        if (actions != null) {
            return actions;
        }
        // The index is part of the action, so the same object class at different indices yields
        // distinct actions.
        Action eventType = ActionFactory.createIndexed(strings[1], event.getClass(), null, index);
        ComponentList objectComponent = new ComponentList(this,eventType);
        objectPresenters.putList(event, objectComponent);
        actions = objectComponent;
        return actions;
    }

    /**
     * Returns the objects currently held by the tracked view handles, in the store's key order.
     */
    public List<Object> getViewObjects() {
        int debug = debugFlag;
        List<Object> objects = new ArrayList();
        for(ViewHandle vh : viewPresenters.keys()){
            objects.add(vh.get());
            if(debug != 0){
                break;
            }
        }
        return objects;
    }

    /**
     * Get all known view presenters.
     */
    final List<ViewBinding> getAllPresenters() {
        List<ViewBinding> out = new ArrayList<>();

        out.addAll(activityPresenters.values());
        out.addAll(viewPresenters.values());
        out.addAll(objectPresenters.values());

        return out;
    }

    final void refreshAll() {
        // The scheduler is reset before the immediate refresh is queued, so the refresh starts
        // from the reset state.
        threadChecker.reset();
        postRefresh(true);
    }

    final void postUpdate() {
        threadChecker.run(new UpdateTask(this));
    }

    /**
     * The label is read with optString, so a missing key never throws; a missing or non-array
     * styles entry throws JSONException, which is logged, and the reporter is still refreshed.
     */
    private void applyConfig(Activity activity, JSONObject wysiwygData) {
        threadChecker.checkActivity(activity);
        threadChecker.checkThread();

        screenshotReporter.setLabel(wysiwygData.optString(strings[2]));
        Integer styleVersion;
        try {
            JSONArray jsonArray = wysiwygData.getJSONArray(strings[4]);
            final List styles = PathUpdate.listFromJson(jsonArray, sessionManager);
            // The matcher generation is captured before the styles are applied and handed to the
            // update task together with the parsed style list.
            styleVersion = matcher.getFirstGeneration();
            appContext.applyStyleRules(styles, new StyleUpdateTask(this, styleVersion, styles));
        } catch (JSONException e) {
            Log2.logInfoGatedThrowable(TAG, strings[3], e);
        }
        screenshotReporter.refresh();
    }

    private void applyJson(JSONObject json) {
        screenshotReporter.applyJson(json);
    }

    /**
     * Each call adds a new layout listener and a new scroll listener, so calling it twice for one
     * view registers both twice; notifyActivity avoids this by binding only Activities without a
     * presenter.
     */
    private void attachListeners(ViewBinding binding, View view) {
        threadChecker.checkThread();

        final ViewTreeObserver vto = view.getViewTreeObserver();

        if (vto != null) {
            vto.addOnGlobalLayoutListener(new LayoutListener(this));

            vto.addOnScrollChangedListener(new ScrollListener(this));
        }

        if (binding != null) {
            binding.updateMatcher(matcher);
        }

        screenshotReporter.refresh();
    }

    final void flush() {
        screenshotReporter.refresh();
    }

    final ScreenshotReporter getUploader() {
        return screenshotReporter;
    }

    final void onActivityPaused(Activity activity) {
        // The scheduler learns of the pause before the pause task is queued.
        threadChecker.onActivityPaused(activity);
        threadChecker.run(new PauseTask(this));
    }

    // A resumed activity is bound once, before the tasks waiting for an activity run with it.
    final void notifyActivity(Activity activity) {
        // getActivityPresenter caches a binding here, so a later resume of the same Activity fails
        // the null test and attaches no extra listeners.
        if (isVisible(activity) && activityPresenters.find(activity) == null) {
            attachListeners(getActivityPresenter(activity), DebugFlags.getContentView(activity));
        }
        // Runs after binding, so tasks released by this notification see the Activity's presenter
        // already in place.
        threadChecker.notifyActivity(activity);
    }

    private void rememberVisibility(Object key, Activity parent) {
        // Stores visibility as of this call; a later change to the Activity is not reflected until
        // the next call for the same key.
        visibilityMap.put(key, isVisible(parent));
    }

    private void postObjectEvent(Object container, View view, Integer index) {
        // The object presenter is not built here; the task receives the container, view and index
        // and runs through the scheduler.
        threadChecker.run(new ObjectEventTask(this, container, view, index));
    }

    void postViewEvent(ViewHandle handle, View view) {
        threadChecker.run(new ViewEventTask(this, handle, view));
    }

    void releaseView(ViewHandle wrapped) {
        // Release is queued like the other view work, so it runs in order after view events posted
        // earlier through the scheduler.
        threadChecker.run(new ViewReleaseTask(this, wrapped));
    }

    /**
     * Returns whether the specified Activity is currently visible.
     */
    final boolean isVisible(Activity activity) {
        // If we're not restricting visibility, then everything is visible.
        return !restrictVisibility || AppUtils.isExplicitlyEnabled(activity);
    }

    /**
     * Created on first getLazyCallback call; the constructor triggers that call when a sync client
     * is supplied.
     */
    private LazyCallback lazyCallback = null;
    /**
     * Six slots filled in order by the static block: 0, 1 and 5 key the created actions, 2 and 4
     * are config keys, and 3 is the log message.
     */
    final static String[] strings = new String[6];
    final static String TAG = PresenterManager.class.getSimpleName();
    public static int debugFlag;

    // Decodes the XOR-encoded lookup strings.
    static {
        // Each pass transforms ioString, stores the result in the slot after ioTag, and resets
        // ioString for the next pass.
        String ioString = "";
        int ioTag = -1;

        while (true) {
            char[] iCv = ioString.toCharArray();
            for (int iCs = 0; iCs < iCv.length; iCs++) {
                int key;
                // The key cycles with the character position modulo 5; position 7, for example,
                // gives 7 % 5 = 2 and so key 40.
                switch (iCs % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 121;
                        break;
                }
                iCv[iCs] = (char) (iCv[iCs] ^ key);
            }
            final String iInternStringValue = new String(iCv).intern();

            // ioTag steps from -1 to 4, filling slots 0 to 5; continue restarts the loop, while
            // the break in case 4 leaves only the switch, and the break after it ends the loop, so
            // there are exactly six passes.
            switch (ioTag) {
                case -1:
                    strings[0] = iInternStringValue;
                    ioTag = 0;
                    ioString = "";
                    continue;
                case 0:
                    strings[1] = iInternStringValue;
                    ioTag = 1;
                    ioString = "";
                    continue;
                case 1:
                    strings[2] = iInternStringValue;
                    ioTag = 2;
                    ioString = "";
                    continue;
                case 2:
                    strings[3] = iInternStringValue;
                    ioTag = 3;
                    ioString = "";
                    continue;
                case 3:
                    strings[4] = iInternStringValue;
                    ioTag = 4;
                    ioString = "";
                    continue;
                case 4:
                    strings[5] = iInternStringValue;
                    break;
                default:
                    break;
            }
            break;
        }
    }

    // Accessors for the private methods, called by the listeners and handlers of this manager
    static void handleActivityEvent(PresenterManager manager, Object container, Activity owner) {
        // Records the owner Activity's current visibility under the container key.
        manager.rememberVisibility(container, owner);
    }

    static void handleViewEvent(PresenterManager manager, Object container, View view, Integer index) {
        manager.postObjectEvent(container, view, index);
    }

    static ViewBinding viewPresenterFor(PresenterManager manager, Activity activity, ViewHandle handle, View view) {
        // Returns the cached binding for the handle or creates one, with only a thread check.
        return manager.getViewPresenter(activity, handle, view);
    }

    static void attachListenersTo(PresenterManager manager, ViewBinding binding, View view) {
        manager.attachListeners(binding, view);
    }

    static void applyWysiwygData(PresenterManager manager, Activity activity, JSONObject json) {
        manager.applyConfig(activity, json);
    }

    static void requestRefresh(PresenterManager manager, boolean refreshNow) {
        manager.postRefresh(refreshNow);
    }

    static void handleMessage(PresenterManager manager, JSONObject json) {
        manager.applyJson(json);
    }

    /**
     * Not synchronized; the null check alone keeps the instance single for calls on one thread.
     */
    public DashboardMessageListener getLazyCallback() {
        if (lazyCallback == null) {
            lazyCallback = new LazyCallback(this, null);
        }
        return lazyCallback;
    }
}
