package com.apptimize;

// Tags a source of the app's foreground/background state (ActivityLifecycleTracker); no caller needs a member.
public interface AppStateSource {
}
