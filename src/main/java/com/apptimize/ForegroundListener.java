package com.apptimize;

import android.app.Activity;

// Told when the app goes to the background and when it is resumed from it.
public interface ForegroundListener {
    void onBackground();

    void onResumed(Activity activity);
}
