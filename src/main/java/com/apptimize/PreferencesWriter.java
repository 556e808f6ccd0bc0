package com.apptimize;

import android.content.SharedPreferences;

// Edit callback of SettingsHub.edit: reads the current preferences, writes into the editor (committed after).
interface PreferencesWriter {
    void writePreferences(SharedPreferences preferences, SharedPreferences.Editor editor);
}
