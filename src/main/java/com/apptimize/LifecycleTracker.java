/*
 * Tracks whether the app is in the foreground from activity resume and pause events, and notifies
 * listeners on transitions. The first activity resumed into an empty set calls notifyResumed.
 * Pausing the last resumed activity moves the state to PENDING_BACKGROUND and arms a delayed
 * timer. notifyBackground completes the move to BACKGROUND only if the state is still pending.
 * Listener callbacks run after the lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleTracker implements LifecycleCallbacks {

    private List<GuardedLifecycleListener> listeners;
    /**
     * Backed by a WeakHashMap, so an activity that is garbage collected drops out of the set even
     * without a pause call.
     */
    private Set<Activity> resumedActivities;
    /**
     * Wraps a ScheduledTask bound to this tracker, and scheduleBackground arms it with a minimum
     * delay of 600.
     */
    private DelayedScheduler timer;

    public LifecycleTracker(ListenerRegistry registry, SessionManager sessionManager, ConfigSnapshotStore guard) {
        int escape = ActivityLifecycleTracker.flag;
        // Copy-on-write, so addListener can run while the notify loops iterate without taking the
        // lock.
        this.listeners = new CopyOnWriteArrayList<>();
        this.resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        this.timer = sessionManager.getTaskFactory().createTask(new ScheduledTask(this));
        // Starting in BACKGROUND means the first resume counts as a transition and notifies the
        // listeners.
        this.state = LifecycleState.BACKGROUND;
        this.guard = guard;

        if (registry != null) {
            registry.register(new ActivityCallback(this, null));
        }

        if (FlagHolder.toggled) {
            escape++;
            ActivityLifecycleTracker.flag = escape;
        }
    }

    @Override
    public void addListener(ForegroundListener listener) {
        listeners.add(new GuardedLifecycleListener(guard, listener));
    }

    @Override
    public synchronized boolean isForeground() {
        return state != LifecycleState.BACKGROUND;
    }

    /**
     * If a resume has already moved the state back to RESUMED, nothing happens. Listeners are
     * called outside the synchronized block, so the lock is never held while listener code runs.
     */
    final void notifyBackground() {
        int escape = ActivityLifecycleTracker.flag;
        boolean transitioned = false;

        synchronized (this) {
            if (state == LifecycleState.PENDING_BACKGROUND) {
                state = LifecycleState.BACKGROUND;
                transitioned = true;
                if (escape != 0) {
                    transitioned = false;
                }
            }
        }

        if (transitioned) {
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
                if (escape != 0) {
                    return;
                }
            }
        }
    }

    private synchronized void scheduleBackground() {
        // A repeated last-pause while already pending or backgrounded only logs, and does not
        // re-arm the timer.
        if (state == LifecycleState.PENDING_BACKGROUND || state == LifecycleState.BACKGROUND) {
            Log2.logWarningGated(logTag, messages[0]);
            return;
        }
        state = LifecycleState.PENDING_BACKGROUND;
        timer.scheduleNoSooner(600L);
    }

    private void notifyResumed(Activity activity) {
        int escape = ActivityLifecycleTracker.flag;
        boolean transitioned = false;

        synchronized (this) {
            // Trace: pausing the last activity sets PENDING_BACKGROUND; a resume within the delay
            // sets RESUMED; then the timer sees RESUMED and does nothing, so the listeners see
            // neither event.
            switch (state) {
                case RESUMED:
                    Log2.logWarningGated(logTag, messages[1]);
                    if (escape != 0) {
                        state = LifecycleState.RESUMED;
                        transitioned = true;
                    }
                    break;
                case PENDING_BACKGROUND:
                    // a resume during the pending delay does not notify the listeners
                    state = LifecycleState.RESUMED;
                    if (escape != 0) {
                        transitioned = true;
                    }
                    break;
                // Only a resume from a full background reports a foreground transition to the
                // listeners.
                case BACKGROUND:
                    state = LifecycleState.RESUMED;
                    transitioned = true;
                    break;
                default:
                    break;
            }
        }

        if (transitioned) {
            for (ForegroundListener listener : listeners) {
                listener.onResumed(activity);
                if (escape != 0) {
                    return;
                }
            }
        }
    }

    final void onActivityResumed(Activity activity) {
        boolean transitioned = false;
        synchronized (this) {
            // Example: resume A notifies, resume B does not, pause A leaves B, and pause B empties
            // the set and schedules the background.
            transitioned = resumedActivities.isEmpty();
            resumedActivities.add(activity);
        }
        if (transitioned) {
            notifyResumed(activity);
        }
    }

    final void onActivityPaused(Activity activity) {
        boolean transitioned = false;
        synchronized (this) {
            // A pause for an activity that is not recorded as resumed is ignored, so an unmatched
            // pause cannot start a background transition.
            if (resumedActivities.contains(activity)) {
                resumedActivities.remove(activity);
                transitioned = resumedActivities.isEmpty();
            } else {
                return;
            }
        }

        if (transitioned) {
            scheduleBackground();
        }
    }

    private LifecycleState state;
    private final ConfigSnapshotStore guard;

    private static final String logTag = LifecycleTracker.class.getSimpleName();
    private static final String[] messages = new String[] {"".intern(), "".intern()};

}
