package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

// The SDK's own preferences file.
public class SettingsHub {
    private static final String PREFS_NAME = SettingsHub.class.getName();
    private static final SettingsHub instance = new SettingsHub();
    private static SessionManager sessionManager;

    public static SettingsHub getInstance() {
        return instance;
    }

    public static void setSessionManager(SessionManager manager) {
        sessionManager = manager;
    }

    // opens the file ahead of the first read
    public synchronized void init(Context context) {
        preferences(context);
    }

    // the app's own file (Android keeps one instance of it per process)
    private SharedPreferences preferences(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    // lets the writer read the file and write through one editor, then commits
    public void edit(Context context, PreferencesWriter writer) {
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writer.writePreferences(prefs, editor);
        editor.commit();
    }
}
