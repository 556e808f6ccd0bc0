/*
 * Bundles one session's store, task factory and tracker with a clock and a logging diagnostics
 * dispatcher that it creates itself. The constructor gives the clock to the task factory as its
 * time source. Listeners added before dispose run once, outside the lock, on the first dispose
 * call; later calls do nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// Holds the SDK's services for one session: state store, task factory, session tracker, clock, diagnostics.
public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();

    private final StateStore store;
    private final TaskFactory taskFactory;
    private final SessionTracker sessionTracker;
    private final Clock clock = new Clock();
    private final EventDispatcher events = new Diagnostics();
    private final List<FlagHolder> listeners = new ArrayList<FlagHolder>();
    private boolean disposed;

    public SessionManager(StateStore store, TaskFactory taskFactory, SessionTracker sessionTracker) {
        this.store = store;
        this.taskFactory = taskFactory;
        this.sessionTracker = sessionTracker;
        // From construction onward the factory takes its time from this session's clock.
        taskFactory.setTimeSource(clock);
    }

    public StateStore getStore() {
        return store;
    }

    public TaskFactory getTaskFactory() {
        return taskFactory;
    }

    public SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    public Clock getClock() {
        return clock;
    }

    // the one receiver of the SDK's diagnostic events
    public EventDispatcher getEvents() {
        return events;
    }

    // the task runs when the session is disposed
    public synchronized void addListener(FlagHolder listener) {
        // A listener added after dispose is stored but never run, because dispose returns early
        // once disposed is set.
        listeners.add(listener);
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        List<FlagHolder> toRun;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            // Listeners are copied and cleared under the lock and run after it is released, so a
            // listener can call back into this object without deadlock, and this path runs each
            // one at most once.
            toRun = new ArrayList<FlagHolder>(listeners);
            listeners.clear();
        }
        for (FlagHolder listener : toRun) {
            listener.run();
        }
    }

    // writes each diagnostic event to the log, with its payload
    private static final class Diagnostics implements EventDispatcher {
        @Override
        public void dispatch(EventKeys key, Object payload) {
            // Throwables go to the throwable logger; any other payload is appended to the key name
            // after a space, and a null payload logs the key name alone.
            if (payload instanceof Throwable) {
                Log2.logWarningGatedThrowable(TAG, key.name(), (Throwable) payload);
            } else if (payload != null) {
                Log2.logWarningGated(TAG, key.name() + ' ' + payload);
            } else {
                Log2.logWarningGated(TAG, key.name());
            }
        }
    }
}
