package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Page tracker: the page index of each child of a paged container (ViewPager-like), told to the handlers when it changes
class ViewTracker {
    final Config config;
    final ClassLoader classLoader;
    final SessionManager session;
    private final Map<Object, Integer> indexes = new WeakHashMap<Object, Integer>();
    private final List<PageListener> handlers = new CopyOnWriteArrayList<PageListener>();

    ViewTracker(Config config, ClassLoader classLoader, SessionManager session) {
        this.config = config;
        this.classLoader = classLoader;
        this.session = session;
    }

    // a paged container: a group with an int getCurrentItem()
    static boolean handles(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        try {
            return view.getClass().getMethod("getCurrentItem").getReturnType() == int.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    void track(View view) {
        if (!handles(view)) {
            return;
        }
        final ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            final View page = group.getChildAt(i);
            final Integer previous;
            synchronized (this) {
                previous = indexes.put(page, i);
            }
            if (previous == null || previous != i) {
                for (PageListener handler : handlers) {
                    handler.onPageIndexed(page, i);
                }
            }
        }
    }

    void addHandler(PageListener handler) {
        handlers.add(handler);
    }

    // the page index of a tracked object, -1 if it is on no tracked page
    synchronized int getIndex(Object container) {
        final Integer index = indexes.get(container);
        return index == null ? -1 : index;
    }
}
