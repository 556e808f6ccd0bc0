/*
 * Stores every update it receives in a list and forwards listener registrations to an optional
 * handler.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class ResultCollector implements ListenerRegistry {
    private static final String TAG = ResultCollector.class.getSimpleName();
    /**
     * Registrations are passed on only while this is non-null.
     */
    private RegistrationHandler delegate;
    private final List<UpdateResult> events = new ArrayList<UpdateResult>();

    public ResultCollector(RegistrationHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onUpdate(UpdateResult update) {
        // Updates are appended in arrival order, and duplicates are kept.
        this.events.add(update);
    }

    @Override
    public void register(LifecycleListener listener) {
        // Reading the field into a local means the null check and the call both use the same
        // handler.
        RegistrationHandler handler = this.delegate;
        if (handler != null) {
            handler.handle(listener);
        }
    }
}
