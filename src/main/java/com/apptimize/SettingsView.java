/*
 * Wraps a SettingsOwner and hands out its settings map, asking the owner anew on every call.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class SettingsView {
    public SettingsView(SettingsOwner settingsOwner) {
        this.owner = settingsOwner;
    }

    final SettingsOwner owner;

    public Map<String, Set<String>> getMap() {
        return this.owner.getSettingsMap();
    }

}
