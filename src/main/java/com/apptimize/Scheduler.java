package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Runs the visual tasks on the main thread and the activity tasks against the current Activity.
public class Scheduler {
    public static final String TAG = Scheduler.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ActivityTask> pending = new ArrayList<ActivityTask>();
    private WeakReference<Activity> current = new WeakReference<Activity>(null);

    // the caller must be on the main thread
    public void checkThread() {
        if (!AppUtils.isOnMainThread()) {
            throw new IllegalStateException();
        }
    }

    // the activity the caller works on becomes the current one
    public synchronized void checkActivity(Activity activity) {
        if (activity != null && current.get() != activity) {
            current = new WeakReference<Activity>(activity);
        }
    }

    // runs the task now when on the main thread, else posts it there
    public void run(FlagHolder task) {
        if (AppUtils.isOnMainThread()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    // runs the task later on the main thread
    public void schedule(FlagHolder task) {
        handler.post(task);
    }

    // runs the task later on the main thread, through the view's queue
    public void schedule(View view, FlagHolder task) {
        if (view == null || !view.post(task)) {
            handler.post(task);
        }
    }

    // runs the task on the main thread with the current activity, or with the next one to resume
    public void schedule(final ActivityTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity;
                synchronized (Scheduler.this) {
                    activity = current.get();
                    if (activity == null) {
                        pending.add(task);
                        return;
                    }
                }
                task.onActivity(activity);
            }
        });
    }

    // runs the task now with the current activity when on the main thread, else schedules it
    public void runOnThread(ActivityTask task) {
        Activity activity;
        synchronized (this) {
            activity = current.get();
        }
        if (activity != null && AppUtils.isOnMainThread()) {
            task.onActivity(activity);
        } else {
            schedule(task);
        }
    }

    // an activity resumed: it becomes current and the waiting tasks run with it
    public void notifyActivity(Activity activity) {
        List<ActivityTask> ready;
        synchronized (this) {
            current = new WeakReference<Activity>(activity);
            ready = new ArrayList<ActivityTask>(pending);
            pending.clear();
        }
        for (ActivityTask task : ready) {
            task.onActivity(activity);
        }
    }

    public synchronized void onActivityPaused(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }

    // drops the waiting tasks
    public synchronized void reset() {
        pending.clear();
    }
}
