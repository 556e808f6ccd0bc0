/*
 * Builds the child nodes of a paged container view: each direct child the config supports becomes
 * a binding, keyed by the index the config's view tracker gives that page. The container is read
 * through a weak reference on every build, so a collected or non-group view yields no children.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Node of a paged container: its pages are bound by page index
public class ViewTrigger extends ViewElement {
    private final Config config;
    private final WeakReference<View> pager;

    public ViewTrigger(View view, StateNode parent, Integer index, Config config) {
        super(view, parent, index, config);
        this.config = config;
        this.pager = new WeakReference<View>(view);
    }

    @Override
    protected List<ScopedLifecycle> buildChildren() {
        final List<ScopedLifecycle> children = new ArrayList<ScopedLifecycle>();
        final View view = pager.get();
        // instanceof is false for null, so a cleared weak reference lands here too and gives an
        // empty list rather than failing.
        if (!(view instanceof ViewGroup)) {
            return children;
        }
        final ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            final View page = group.getChildAt(i);
            if (config.isSupported(page)) {
                children.add(config.createBinding(page, this, config.getViewTracker().getIndex(page)));
            }
        }
        return children;
    }
}
