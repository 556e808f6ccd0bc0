package com.apptimize;

import android.app.Activity;
import android.view.View;

/** Lifecycle of the app's screen containers (fragments and the like), as reported by the hook runtime. */
public interface ScreenListener extends LifecycleListener {
    void onEmpty(Object container);

    void onActivityEvent(Object container, Activity owner);

    void onRemoved(Object container);

    void onViewEvent(Object container, View view);

    void onPaused(Object container);
}
