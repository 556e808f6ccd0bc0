/*
 * A task that captures all its arguments at construction. When run, it passes them unchanged to
 * StateSyncManager.applyStateIfNewer and afterwards runs the optional follow-up FlagHolder on the
 * same thread.
 */
package com.apptimize;

import java.util.Set;

/** Re-applies the current config if it is not older than the stored record, then runs the callback. */
class StateRefreshTask extends FlagHolder {
    final StateSyncManager manager;
    final ParsedElement currentState;
    final ClientSession clientSession;
    final MetaMetaData currentConfig;
    final Set<Long> activeKeys;
    final boolean resetState;
    final FilterState group;
    /**
     * May be null, in which case nothing runs after the apply step.
     */
    final FlagHolder flagHolder;

    StateRefreshTask(StateSyncManager manager, ParsedElement currentState, ClientSession clientSession, MetaMetaData currentConfig, Set<Long> activeKeys, boolean resetState, FilterState group, FlagHolder flagHolder) {
        this.manager = manager;
        this.currentState = currentState;
        this.clientSession = clientSession;
        this.currentConfig = currentConfig;
        this.activeKeys = activeKeys;
        this.resetState = resetState;
        this.group = group;
        this.flagHolder = flagHolder;
    }

    @Override
    public void run() {
        StateSyncManager.applyStateIfNewer(manager, currentState, clientSession, currentConfig, activeKeys, resetState, group);
        // The follow-up runs only after the apply call returns; if that call throws, the follow-up
        // is skipped.
        if (flagHolder != null) {
            flagHolder.run();
        }
    }
}
