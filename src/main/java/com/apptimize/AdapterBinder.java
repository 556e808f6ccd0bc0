/*
 * Hooks a DataSetObserver onto an AdapterView's adapter, and both change and invalidation call the
 * trigger's onResume.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

// Rebuilds an AdapterView's child nodes whenever its adapter's data changes
class AdapterBinder {
    final Config config;
    final SessionManager session;

    AdapterBinder(Config config, SessionManager session) {
        this.config = config;
        this.session = session;
    }

    void bind(AdapterView view, final AdapterChildrenTrigger trigger) {
        final Adapter adapter = view.getAdapter();
        // A view that has no adapter yet gets no observer from this call.
        if (adapter == null) {
            return;
        }
        // Each call registers a new observer, so binding the same view twice makes every data
        // change fire the trigger twice.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                trigger.onResume();
            }

            @Override
            public void onInvalidated() {
                trigger.onResume();
            }
        });
    }
}
