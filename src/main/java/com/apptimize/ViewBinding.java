/*
 * Ties one component action to a view binding delegate and to the component matcher narrowed to
 * that action. The three factories build the action from an activity, from a view handle's target,
 * or from an indexed object. The constructor narrows the given matcher with matchAgainst, then
 * creates the delegate and stops it. rebind and updateMatcher narrow a new matcher the same way.
 * Serialization, node collection and updates go to the delegate.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ViewBinding implements StateNode {
    private Action component;
    private ComponentMatcher matcher;
    public final ScopedLifecycle delegate;

    private static final String TAG;
    private static final String[] ACTION_NAMES;
    // XOR-decodes the obfuscated literals in order
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 72;
                        break;
                    default:
                        key = 63;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = (new String(chars)).intern();
        }
        ACTION_NAMES = decoded;
        TAG = ViewBinding.class.getSimpleName();
    }

    private ViewBinding(Action component, View view, ComponentMatcher matcher, Config config) {
        config.getScheduler().checkThread();
        this.component = component;
        // component must be set on the line above, because resolveMatches scores against
        // getComponent.
        this.matcher = this.resolveMatches(matcher);
        this.delegate = config.createBinding(view, this, null);
        // Every binding starts stopped; forObject then calls onCreate on top of that.
        this.delegate.onStop();
    }

    public static ViewBinding forActivity(Activity activity, ComponentMatcher matcher, Config config) {
        Action action = ActionFactory.create(ACTION_NAMES[1], activity.getClass(), null);
        return new ViewBinding(action, DebugFlags.getContentView(activity), matcher, config);
    }

    public static ViewBinding forViewHandle(ViewHandle handle, Activity activity, View view, ComponentMatcher matcher, Config config) {
        Class targetClass = handle.get().getClass();
        // The action pairs the handle target's class with the activity's class. forActivity passes
        // null as the second class instead.
        Action action = ActionFactory.create(ACTION_NAMES[0], targetClass, activity.getClass());
        return new ViewBinding(action, view, matcher, config);
    }

    public static ViewBinding forObject(Object target, View view, Integer index, ComponentMatcher matcher, Config config) {
        Action action = ActionFactory.createIndexed(ACTION_NAMES[2], target.getClass(), null, index);
        ViewBinding binding = new ViewBinding(action, view, matcher, config);
        binding.delegate.onCreate();
        return binding;
    }

    /**
     * Only the narrowed result is stored; the matcher passed in is not kept.
     */
    private ComponentMatcher resolveMatches(ComponentMatcher matcher) {
        return matcher.matchAgainst(this.getComponent(), new EmptyValueLookup());
    }

    @Override
    public ComponentMatcher getRoot() {
        return this.matcher;
    }

    @Override
    public void collectInto(Set<StateNode> nodes) {
        // The delegate is added itself before it adds its own nodes.
        nodes.add(this.delegate);
        this.delegate.collectInto(nodes);
    }

    @Override
    public JSONObject toJson() {
        return this.bindingJson();
    }

    private JSONObject bindingJson() {
        return this.delegate.toJson();
    }

    @Override
    public List<Action> getRecords() {
        // A fresh single-element list holding the current component.
        ArrayList records = new ArrayList();
        records.add(this.getComponent());
        return records;
    }

    private Action getComponent() {
        return this.component;
    }

    public void rebind(Action component, ComponentMatcher matcher) {
        // The component is replaced before updateMatcher, so the new matcher is narrowed against
        // the new action.
        this.component = component;
        this.updateMatcher(matcher);
    }

    @Override
    public void update(boolean force, Set<StateNode> nodes) {
        // force is ignored; the delegate is always asked for a forced update.
        this.delegate.update(true, nodes);
    }

    public void updateMatcher(ComponentMatcher matcher) {
        this.matcher = this.resolveMatches(matcher);
        // Replaces the stored matcher with the narrowed one, then stops the delegate again, as the
        // constructor does.
        this.delegate.onStop();
    }
}
