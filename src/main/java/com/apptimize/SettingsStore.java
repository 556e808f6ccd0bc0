package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// The user and targeting state that SyncClient reads, clears and updates (the SDK's store).
public interface SettingsStore {
    void addListener(SettingsListener listener);

    void clear();

    void applyUpdate(ExperimentConfig update);

    Lookup getUserId();

    Map<String, Object> getInstallationId();

    Map<String, Object> getAttributes();

    Map<String, Boolean> getTargetingId();

    List<Map<String, Object>> getAppVersion();

    Map<String, Set<String>> getSdkInfo();

    Map<String, ?> getValues(EntryFilter filter);
}
