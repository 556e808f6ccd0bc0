package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one view, its computed state, the overrides applied to it and the
 * elements of its child views.
 * Subclasses may override {@link #buildChildren} to return the elements that
 * correspond to subviews (if any).
 */
public class ViewElement implements ScopedLifecycle {
    static final String logTag;

    static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        logTag = ViewElement.class.getSimpleName();
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 82;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    final BindingRegistry bindingLookup;
    private final Scheduler dispatcher;
    private final ViewListener viewListener;
    private final Config childFactory;
    private final WeakReference<View> viewRef;

    // State that is used to compute relationships
    private StateNode source;
    private Integer index;

    /**
     * Once locked, the parent and index of this element are no longer replaced.
     */
    private boolean locked = false;

    private Integer version = null;

    private List<FeatureChange> events = new ArrayList<>();

    Map<BindableProperty<?, ?, ?>, Object> overrides;

    // Computed state
    ComponentMatcher state;

    // Elements of the child views
    private List<ScopedLifecycle> children;

    /**
     * True while overrides are being applied; changes reported meanwhile are ignored.
     */
    boolean updating = false;

    /**
     * Bindings whose change is currently being handled.
     */
    private Set<BindableProperty<?, ?, ?>> pendingBindings = new HashSet<>();

    /**
     * Create a view element for the given view
     * @param view the view for this tree node
     * @param parent the parent node used for computing the current state
     */
    public ViewElement(View view, StateNode parent, Integer index, Config childFactory) {
        this.viewRef = new WeakReference<>(view);
        this.source = parent;
        this.index = index;
        this.overrides = new HashMap<>();
        this.childFactory = childFactory;
        this.bindingLookup = childFactory.getFactory();
        this.dispatcher = childFactory.getScheduler();
        this.viewListener = childFactory.getViewListener();
        this.children = new ArrayList<>();
        this.state = ComponentMatcher.create();

        if (Config.bindCount != 0) {
            RuntimeToggle.value = !RuntimeToggle.value;
        }
    }

    @Override
    public void onStart() {
        onStop();
        this.children = buildChildren();
    }

    @Override
    public void onChildChanged(StateNode parent, Integer index) {
        if (!locked) {
            this.source = parent;
            this.index = index;
        }

        onStop();
    }

    @Override
    public void onCreate() {
        locked = true;
    }

    private ComponentMatcher computeState() {
        final View view = viewRef.get();
        if (view == null) {
            return ComponentMatcher.create();
        }
        return source.getRoot().matchChildren(createSelector(view), new BindingContext(bindingLookup, view, overrides));
    }

    /**
     * Recompute the state of this ViewElement and apply it if it changed.
     */
    @Override
    public void onStop() {
        applyState(computeState());
    }

    private void applyState(ComponentMatcher newState) {
        // No active state
        if (state.isEmpty() && newState.isEmpty()) return;

        DebugLogger.logWithStack(strings[6] + index + strings[5] + state.getComponents().size(), viewRef.get());

        state = newState;

        for (ScopedLifecycle node : children) {
            node.onStop();
            if (Config.bindCount != 0) {
                break;
            }
        }

        for (PendingChange change : state.getComponents()) {
            DebugLogger.log(strings[7], change);
            viewListener.process(change.getPayload());
            if (Config.bindCount != 0) {
                break;
            }
        }
        events = state.getFeatureChanges();

        attachListener();

        version = newState.getFirstGeneration();
    }

    @Override
    public JSONObject toJson() {
        try {
            return buildJson();
        } catch (JSONException e) {
            Log2.logWarningThrowable(logTag, e.getMessage(), e);
            return new JSONObject();
        }
    }

    /**
     * Create children for a new ViewElement. By default, this is the first-level subviews.
     * @return the list of new child elements
     */
    protected List<ScopedLifecycle> buildChildren() {
        final List<ScopedLifecycle> children = new ArrayList<>();
        final View view = viewRef.get();
        if (view == null) return children;

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0, l = viewGroup.getChildCount(); i < l; i++) {
                if (childFactory.isSupported(viewGroup.getChildAt(i)) || Config.bindCount != 0) {
                    children.add(childFactory.createBinding(viewGroup.getChildAt(i), this, i));
                }
                if (Config.bindCount != 0) {
                    break;
                }
            }
        }

        return children;
    }

    @Override
    public void onResume() {
        List<ScopedLifecycle> oldChildren = this.children;
        this.children = buildChildren();

        Set<StateNode> saw = new HashSet<>();
        this.collectInto(saw);

        for (ScopedLifecycle node : oldChildren) {
            node.update(false, saw);
            if (Config.bindCount != 0) {
                break;
            }
        }
    }

    @Override
    public void collectInto(Set<StateNode> saw) {
        for (ScopedLifecycle child : this.children) {
            saw.add(child);
            child.collectInto(saw);
            if (Config.bindCount != 0) {
                break;
            }
        }
    }

    /**
     * Create a JSONObject representing the current view, its bindings and its children.
     *
     * @return a JSONObject that describes this view
     */
    private JSONObject buildJson() throws JSONException {
        this.dispatcher.checkThread();

        final View view = viewRef.get();
        if (view == null) return new JSONObject();

        JSONObject json = describeView(view);

        JSONArray children = new JSONArray();

        JSONArray bindings = bindingLookup.listBindings(view);
        applyBindingValues(view, bindings);
        if (bindings.length() == 0) {
            Log2.logVerboseGated(logTag, strings[13] + view.getClass().getName());
        }

        for (StateNode child : this.children) {
            children.put(child.toJson());
            if (Config.bindCount != 0) {
                break;
            }
        }
        json.put(strings[15], children);
        json.put(strings[14], bindings);
        return json;
    }

    private void applyBindingValues(View view, JSONArray jBindings) throws JSONException {
        for (int i = 0, l = jBindings.length(); i < l; i++) {
            JSONObject jBinding = jBindings.getJSONObject(i);
            String variableName = jBinding.getString(strings[11]);

            BindableProperty binding = bindingLookup.find(view, variableName);

            Object value;
            if (overrides.containsKey(binding)) {
                value = overrides.get(binding);
                if (Config.bindCount != 0)
                {
                    value = jBinding.get(strings[10]);
                }
            } else {
                value = jBinding.get(strings[10]);
            }
            jBinding.put(strings[9], value);
            if (Config.bindCount != 0) {
                break;
            }
        }
    }


    /**
     * @return the computed state of this element
     */
    @Override
    public ComponentMatcher getRoot() {
        return state;
    }

    /**
     * Generate an ordered list of records that describe how to find the current view:
     * the parent's records followed by the selector of this view.
     *
     * @return a list of {@link Action} objects that describe how to find the current view
     */
    @Override
    public List<Action> getRecords() {
        final View view = viewRef.get();
        if (view == null) return new ArrayList<>();

        List<Action> actions = source.getRecords();
        actions.add(createSelector(view));
        return actions;
    }

    protected Action createSelector(View view) {
        return SelectorFactory.create(view.getClass(), strings[0], index);
    }

    /**
     * Write the details of a view to a JSONObject.
     * @param view View object to describe
     * @return a JSONObject with the state of the view
     */
    private JSONObject describeView(View view) throws JSONException {
        Point offset = ViewInspector.getOffset(view);
        JSONObject json = new JSONObject();
        if (BuildFlags.describeViews) {
            json.put(strings[24], JSONObject.quote(view.toString()));
        }
        json.put(strings[17], view.getLeft() + offset.x);
        json.put(strings[20], view.getClass().getName());
        json.put(strings[21], Action.serialize(getRecords()));
        json.put(strings[23], getTraits(view));
        json.put(strings[16], createViewInfo(view));
        json.put(strings[26], view.getWidth());
        json.put(strings[19], view.getTop() + offset.y);
        json.put(strings[25], view.getHeight());
        json.put(strings[22], ViewInspector.inspect(view));
        if (view instanceof ViewGroup) {
            json.put(strings[18], ChildLayout.describe((ViewGroup) view));
        }

        
        return json;
    }

    private JSONObject createViewInfo(View view)
    {
        return new ViewInfoJson(this, view);
    };

    protected JSONArray getTraits(View view) {
        JSONArray traits = new JSONArray();
        if(view.isClickable()) {
            traits.put(strings[8]);
        }
        return traits;
    }

    /**
     * Update all subviews.
     * @param force true to update even if this element is locked
     * @param saw a set of StateNodes whose overrides are not reapplied
     */
    @Override
    public void update(boolean force, Set<StateNode> saw) {
        if(locked && !force) return;
        if(!saw.contains(this)) {
            applyAllBindings();
        }

        for (StateNode child : children) {
            child.update(false, saw);
            if (Config.bindCount != 0) {
                break;
            }
        }
    }

    private void applyAllBindings()
    {
        applyBindings(Collections.<BindableProperty>emptySet());
    }

    /**
     * Apply any overrides that are currently active to the underlying view.
     *
     * If the existing value is not equal to the override, the override is posted to the dispatcher.
     */
    void applyBindings(Collection<BindableProperty> saw) {
        dispatcher.checkThread();

        final View view = viewRef.get();
        if (view == null) return;

        boolean oldUpdating = updating;
        updating = true;
        try {
            if (overrides.isEmpty()) return;

            for (Map.Entry<BindableProperty<?, ?, ?>, Object> entry : overrides.entrySet()) {
                BindableProperty<?, ?, ?> binding = entry.getKey();

                // skip bindings in the given collection
                if(saw.contains(binding) && Config.bindCount == 0) {
                    continue;
                }
                // Compare the current value of the binding with the override
                boolean changed = true;
                try {
                    changed = !JsonUtils.jsonEquals(binding.read(view), entry.getValue());
                }
                catch (SdkException ex) {
                    Log2.logWarningThrowable(logTag, strings[4] + binding.getName(), ex);
                }
                catch (JSONException e) {
                    Log2.logWarningThrowable(logTag, strings[3] + binding.getName(), e);
                }

                if (changed) {
                    dispatcher.schedule(view, new SetPropertyRunnable(this, binding, view, entry.getValue()));
                }

                if (Config.bindCount != 0) {
                    break;
                }
            }
        } finally {
            updating = oldUpdating;
        }
    }

    /**
     * Notify a binding
     * @param binding the binding that has changed
     */
    private void notifyBinding(BindableProperty binding) {
        // must be called on the main thread
        if (!AppUtils.isOnMainThread()) throw new IllegalStateException(strings[12]);

        if (!overrides.containsKey(binding)) {
            return;
        }

        View view = viewRef.get();
        if (view == null) {
            return;
        }

        dispatcher.schedule(new BindingUpdateTask(this, binding, view));
    }

    private void attachListener() {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        dispatcher.schedule(view, new ViewPropertySyncTask(this, view));
    }

    @Override
    public void onInvoke(BindableProperty binding, Method method) {
        // if we are already applying overrides, skip
        if (updating) {
            return;
        }

        if(pendingBindings.contains(binding))
        {
            return;
        }
        try
        {
            pendingBindings.add(binding);

            if (BuildFlags.traceBindings) {
                InvocationTracer.trace(binding, method);
            }

            notifyBinding(binding);

            onStop();

        } finally {
            pendingBindings.remove(binding);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void onPause() {
        for (FeatureChange record : events)
        {
            if (record.getType().equals(strings[1])) {
                viewListener.process(record.getPayload());
            }
            if (Config.bindCount != 0) {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        for (FeatureChange record : events)
        {
            if (record.getType().equals(strings[2])) {
                viewListener.process(record.getPayload());
            }
            if (Config.bindCount != 0) {
                break;
            }
        }
    }

}
