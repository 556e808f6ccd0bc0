/*
 * Turns per-activity start and stop callbacks into app-wide foreground and background events for
 * registered listeners. onActivityStarted and onActivityStopped keep a weak set of started
 * activities. The first start moves the state machine to FOREGROUND through handleActivityResumed.
 * The last stop marks it BACKGROUND_PENDING and schedules the timer task, and notifyBackground
 * finishes the move to BACKGROUND only if nothing resumed in the meantime. The state field is
 * guarded by the object's monitor while listener callbacks run outside it, and phase and
 * currentActivity let addListener replay the latest transition to a late listener.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements LifecycleListenerRegistry, AppStateSource {

    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Filled once at class load by decoding each entry; index 0 and 3 are log messages, while 1
     * and 2 are the class and method names that isCallerOnStack matches against.
     */
    private static final String[] stringTable;

    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        stringTable = decoded;
    }

    // Reverses the XOR encoding applied to the string table entries.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    private final ConfigSnapshotStore guard;
    /**
     * A copy-on-write list, so listeners added during a dispatch loop do not disturb the iteration
     * in progress.
     */
    private List<DelegatingListener> listeners;
    private final SessionManager sessionManager;
    /**
     * Guarded by synchronized(this); moves NOT_STARTED to FOREGROUND, then to BACKGROUND_PENDING,
     * then to BACKGROUND, and back to FOREGROUND on the next start.
     */
    private ForegroundState state;
    /**
     * Records the last transition that was delivered to listeners; it is written outside the lock
     * and read by dispatchCurrentState.
     */
    private LifecyclePhase phase;
    /**
     * A weak reference, so a destroyed activity is not kept alive; once it is cleared, new
     * listeners receive no replayed event.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Backed by a WeakHashMap, so activities that are collected without a stop callback drop out
     * by themselves.
     */
    Set<Activity> startedActivities;
    private Set<Activity> pendingActivities;
    /**
     * Built from the session manager's task factory around a BackgroundTransitionTask bound to
     * this tracker.
     */
    private DelayedScheduler timeoutTimer;
    /**
     * Read at the top of several methods; when it is 0, each switch case and listener loop below
     * takes its single-step path, and otherwise the cases fall through.
     */
    public static int flag;

    public ActivityLifecycleTracker(ListenerRegistry registry, SessionManager sessionManager, ConfigSnapshotStore guard) {
        int i = flag;
        this.listeners = new CopyOnWriteArrayList();
        this.startedActivities = Collections.newSetFromMap(new WeakHashMap());
        this.pendingActivities = Collections.newSetFromMap(new WeakHashMap());
        this.phase = LifecyclePhase.NONE;
        this.currentActivity = new WeakReference<>(null);
        this.guard = guard;
        this.sessionManager = sessionManager;
        // The timer task is created once and reused for every background transition.
        this.timeoutTimer = sessionManager.getTaskFactory().createTask(new BackgroundTransitionTask(this));
        this.state = ForegroundState.NOT_STARTED;
        // With a null registry no activity callbacks are hooked up, so the tracker only changes
        // state when its methods are called directly.
        if (registry != null) {
            registry.register(new ActivityCallbacks(this, null));
        }
        if (i != 0) {
            FlagHolder.flag = !FlagHolder.flag;
        }
    }

    @Override
    public void addListener(AppLifecycleListener listener) {
        // The current state is replayed to the raw listener before its wrapped form is added, so
        // it hears the latest transition once without also receiving a concurrent broadcast
        // through the list.
        dispatchCurrentState(listener);
        this.listeners.add(new DelegatingListener(this.guard, listener));
    }

    /**
     * When flag is 0, RESUMED replays onReturnToForeground, BACKGROUND replays onEnterBackground
     * and LAUNCHED replays onFirstForeground; NONE or a cleared activity replays nothing.
     */
    private void dispatchCurrentState(AppLifecycleListener listener) {
        int i = flag;
        Activity activity = this.currentActivity.get();
        if (activity != null) {
            switch (this.phase) {
                case RESUMED:
                    listener.onReturnToForeground(activity);
                    if (i == 0) {
                        return;
                    }
                    // fall through
                case BACKGROUND:
                    listener.onEnterBackground();
                    if (i == 0) {
                        return;
                    }
                    // fall through
                case LAUNCHED:
                    listener.onFirstForeground(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Completes a pending background move; if a resume has already set the state back to
     * FOREGROUND, the check fails and no listener is told.
     */
    final void notifyBackground() {
        boolean isNowInBackground;
        int i = flag;
        synchronized (this) {
            if (this.state == ForegroundState.BACKGROUND_PENDING) {
                this.state = ForegroundState.BACKGROUND;
                isNowInBackground = true;
                if (i != 0) {
                    isNowInBackground = false;
                }
            } else {
                isNowInBackground = false;
            }
        }
        // Listeners are called after the lock is released, so a callback that re-enters the
        // tracker cannot deadlock on it.
        if (isNowInBackground) {
            this.phase = LifecyclePhase.BACKGROUND;
            for (AppLifecycleListener listener : this.listeners) {
                listener.onEnterBackground();
                if (i != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Every call in this file passes false, so a stop always schedules the delayed path rather
     * than running the task immediately.
     */
    private synchronized void enterBackground(boolean immediate) {
        // A repeated stop while background is pending or already reached only logs a warning,
        // which keeps the timer from being rescheduled.
        if (this.state == ForegroundState.BACKGROUND_PENDING || this.state == ForegroundState.BACKGROUND) {
            Log2.logWarningGated(TAG, stringTable[3]);
            return;
        }
        this.state = ForegroundState.BACKGROUND_PENDING;
        if (immediate) {
            this.timeoutTimer.runImmediately();
            if (flag == 0) {
                return;
            }
        }
        // The delay of 600 leaves a window in which a quick restart, such as a rotation, cancels
        // the background move by setting the state to FOREGROUND first.
        this.timeoutTimer.scheduleNoSooner(600);
    }

    /**
     * When flag is 0: FOREGROUND only logs; BACKGROUND_PENDING returns to FOREGROUND silently
     * because listeners never heard of the background; BACKGROUND notifies onReturnToForeground
     * with phase RESUMED; NOT_STARTED notifies onFirstForeground with phase LAUNCHED.
     */
    private void handleActivityResumed(final Activity activity) {
        boolean isNowInForeground = false;
        boolean fromSessionResume = false;
        int i = flag;
        synchronized (this) {
            switch (state) {
                case FOREGROUND:
                    Log2.logWarningLocal(TAG, stringTable[0]);
                    if (i == 0) {
                        break;
                    }
                    // fall through
                case BACKGROUND_PENDING:
                    state = ForegroundState.FOREGROUND;
                    if (i == 0) {
                        break;
                    }
                    // fall through
                case BACKGROUND:
                    state = ForegroundState.FOREGROUND;
                    isNowInForeground = true;
                    fromSessionResume = true;
                    if (i == 0) {
                        break;
                    }
                    // fall through
                case NOT_STARTED:
                    state = ForegroundState.FOREGROUND;
                    isNowInForeground = true;
                    break;
                default:
                    break;
            }
        }
        if (isNowInForeground) {
            this.phase = fromSessionResume ? LifecyclePhase.RESUMED : LifecyclePhase.LAUNCHED;
            this.currentActivity = new WeakReference<>(activity);
            // When flag is 0, each listener receives exactly one callback: onReturnToForeground
            // after a real background, otherwise onFirstForeground.
            for (AppLifecycleListener listener : this.listeners) {
                if (fromSessionResume) {
                    listener.onReturnToForeground(activity);
                    if (i == 0) {
                        continue;
                    }
                }
                listener.onFirstForeground(activity);
                if (i != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Walks the current thread's stack and reports whether any frame matches the class name and
     * method name in stringTable[1] and stringTable[2]; when flag is 0, every frame is checked.
     */
    final boolean isCallerOnStack() {
        int i = flag;
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            if (stackTraceElement.getClassName().equals(stringTable[1]) && stackTraceElement.getMethodName().equals(stringTable[2])) {
                return true;
            }
            if (i != 0) {
                break;
            }
        }
        return false;
    }

    final void onActivityStarted(final Activity activity) {
        boolean shouldResume;
        synchronized (this) {
            // Only the transition from no started activities to one counts as entering the
            // foreground; later starts just join the set.
            shouldResume = this.startedActivities.isEmpty();
            this.startedActivities.add(activity);
        }
        if (shouldResume) {
            handleActivityResumed(activity);
        }
    }

    final synchronized void trackPendingActivity(Activity activity) {
        this.pendingActivities.add(activity);
    }

    final synchronized void untrackPendingActivity(Activity activity) {
        this.pendingActivities.remove(activity);
    }

    /**
     * remove must return true, so a stop for an activity that was never recorded, or was already
     * collected, cannot trigger a background move.
     */
    final void onActivityStopped(final Activity activity) {
        boolean shouldPause;
        synchronized (this) {
            shouldPause = this.startedActivities.remove(activity) && this.startedActivities.isEmpty();
        }
        if (shouldPause) {
            enterBackground(false);
        }
    }

}
