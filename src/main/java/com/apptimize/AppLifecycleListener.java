package com.apptimize;

import android.app.Activity;

// Told when the app first comes to the foreground, returns to it, and goes to the background.
public interface AppLifecycleListener {
    void onFirstForeground(Activity activity);

    void onReturnToForeground(Activity activity);

    void onEnterBackground();
}
