package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The host application: its resources, and the resumed activities it reports to the screenshot reporter.
 */
public class AppInfo {
    private final Context context;
    private ScreenshotReporter reporter;

    public AppInfo(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public void setScreenshotReporter(final ScreenshotReporter reporter) {
        boolean first = this.reporter == null;
        this.reporter = reporter;
        Context app = context.getApplicationContext();
        if (first && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity activity) {
                    // capture once the resumed activity is laid out
                    new Handler(Looper.getMainLooper()).post(new ActivityRunnable(AppInfo.this.reporter, activity));
                }
                public void onActivityCreated(Activity activity, Bundle state) { }
                public void onActivityStarted(Activity activity) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivityStopped(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { }
            });
        }
    }

    /** Runs {@code onReady} once the rules can be applied (they need nothing loaded beforehand). */
    public void applyStyleRules(java.util.List rules, FlagHolder onReady) {
        onReady.run();
    }
}
