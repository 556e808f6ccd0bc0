package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// The user and targeting state that SyncClient reads, clears and updates (the SDK's store).
public interface SettingsStore {
    void addListener(SettingsListener listener);

    void clear();

    void applyUpdate(ExperimentConfig update);

    Lookup getLookup();

    Map<String, Object> getDefaultAttributes();

    Map<String, Object> getAttributes();

    Map<String, Boolean> getFlags();

    List<Map<String, Object>> getAttributeMaps();

    Map<String, Set<String>> getGroups();

    Map<String, ?> getValues(EntryFilter filter);
}
