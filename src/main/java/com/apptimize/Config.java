/*
 * Keeps one ScopedLifecycle binding per View in a weakly keyed map and picks the kind of binding
 * from the view's type. createBinding and bindView both look up the existing binding first. On a
 * hit they update it in place through onChildChanged. On a miss they build a new binding, store it
 * with putBinding and then call onStart. The helpers built in the constructor get this Config so
 * they can call back into it, and several of them share the same SessionManager.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class Config {
    private static final String TAG = Config.class.getSimpleName();
    // opaque control flag, always 0
    public static int bindCount = 0;
    /**
     * The table is decoded once, at class load; index 0 is the class name given to Class.forName
     * in isSupported and index 1 is the warning text logged when that lookup fails.
     */
    private static final String[] MESSAGES = decode(new String[] {"", ""}, new int[] {5, 20, 120, 111, 50});
    /**
     * Keys are held weakly, so an entry can disappear once its View is otherwise unreachable;
     * every access goes through the synchronized putBinding and findBinding.
     */
    private final Map<View, ScopedLifecycle> bindings = new WeakHashMap();
    private final AdapterBinder adapterBinder;
    private final BindingRegistry factory;
    private final GroupHelper groupHelper;
    private final ScrollBinder scrollBinder;
    private final ViewTracker viewTracker;
    private final ViewListener viewListener;
    private final Scheduler scheduler;
    private final TextBinder textBinder;
    private final SessionManager services;

    /**
     * AdapterBinder, TextBinder, ScrollBinder and ViewTracker receive this Config, so they can
     * reach the bindings and getters, which makes the construction order here matter only for the
     * fields they read later.
     */
    public Config(ClassLoader classLoader, BindingRegistry bindingRegistry, Scheduler scheduler, ViewListener viewListener, SessionManager components) {
        this.factory = bindingRegistry;
        this.scheduler = scheduler;
        this.viewListener = viewListener;
        this.adapterBinder = new AdapterBinder(this, components);
        this.groupHelper = new GroupHelper(components);
        this.textBinder = new TextBinder(this);
        this.scrollBinder = new ScrollBinder(this);
        this.viewTracker = new ViewTracker(this, classLoader, components);
        this.services = components;
    }

    // Reverses the XOR encoding of the message table
    private static String[] decode(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                // The key repeats by position, so with a five-entry key the character at position
                // 6 is XORed with key[1].
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            // Interning makes equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    // false for views of the class MESSAGES[0], which get no node
    public boolean isSupported(View view) {
        // When the class cannot be loaded, a warning is logged and every view counts as supported.
        try {
            return !Class.forName(MESSAGES[0]).isInstance(view);
        } catch (ClassNotFoundException e) {
            Log2.logWarningThrowable(TAG, MESSAGES[1], e);
            return true;
        }
    }

    public ScopedLifecycle createBinding(View view, StateNode stateNode, Integer num) {
        // Every view is tracked, including views that already have a binding.
        this.viewTracker.track(view);
        ScopedLifecycle binding = findBinding(view);
        if (binding == null) {
            // AdapterView is a ViewGroup subclass, so it is tested before the group check to get
            // the adapter-specific trigger, which is also registered with adapterBinder.
            if (view instanceof AdapterView) {
                AdapterChildrenTrigger adapterChildrenTrigger = new AdapterChildrenTrigger((AdapterView) view, stateNode, num, this);
                this.adapterBinder.bind((AdapterView) view, adapterChildrenTrigger);
                binding = adapterChildrenTrigger;
            } else if (GroupHelper.isGroup(view)) {
                binding = new ViewGroupChildrenTrigger((ViewGroup) view, stateNode, num, this);
            } else if (ViewTracker.handles(view)) {
                binding = new ViewTrigger(view, stateNode, num, this);
            } else {
                binding = new ViewElement(view, stateNode, num, this);
            }
            // The binding is stored before onStart, so findBinding already returns it while it
            // starts.
            putBinding(view, binding);
            binding.onStart();
        } else {
            // An existing binding of any kind is kept and only receives the new state node and
            // number.
            binding.onChildChanged(stateNode, num);
        }
        return binding;
    }

    public ScopedLifecycle bindView(View view, StateNode stateNode, Integer num) {
        ScopedLifecycle viewIdTrigger = findBinding(view);
        // Any stored binding that is not a ViewIdTrigger, such as one made by createBinding, is
        // replaced.
        if (viewIdTrigger == null || !(viewIdTrigger instanceof ViewIdTrigger)) {
            if (view instanceof AdapterView || GroupHelper.isGroup(view)) {
                // Containers raise the VIEW_ID_ON_CONTAINER event with a null payload but are
                // still bound by id.
                this.services.getEvents().dispatch(EventKeys.VIEW_ID_ON_CONTAINER, null);
            }
            viewIdTrigger = new ViewIdTrigger(view, stateNode, num, this);
            putBinding(view, viewIdTrigger);
            viewIdTrigger.onStart();
        } else {
            // When reusing, the number is not passed to onChildChanged and is applied separately
            // as the position.
            viewIdTrigger.onChildChanged(stateNode, null);
            ((ViewIdTrigger) viewIdTrigger).setPosition(num);
        }
        return viewIdTrigger;
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe on its own.
     */
    public synchronized void putBinding(View view, ScopedLifecycle scopedLifecycle) {
        this.bindings.put(view, scopedLifecycle);
    }

    public synchronized ScopedLifecycle findBinding(View view) {
        return this.bindings.get(view);
    }

    public BindingRegistry getFactory() {
        return this.factory;
    }

    public Scheduler getScheduler() {
        return this.scheduler;
    }

    public ViewListener getViewListener() {
        return this.viewListener;
    }

    public ViewTracker getViewTracker() {
        return this.viewTracker;
    }
}
