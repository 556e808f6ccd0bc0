/*
 * Applies a new metadata record and config unless the current record is newer and owned by this
 * client. On acceptance it records the new metadata, runs the config transition with the filter
 * state stamped with this sequence number, then runs the completion callback if one was given. A
 * rejected update does nothing, not even the callback.
 */
package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends FlagHolder {
    final int sequenceNumber;
    final MetaMetaData newMetaMetaData;
    final ExperimentConfig newMetaData;
    final ClientSession previousResults;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final FilterState filterState;
    final FlagHolder completionCallback;
    final StateSyncManager manager;

    MetaDataUpdateTask(final StateSyncManager manager, final int sequenceNumber, final MetaMetaData newMetaMetaData, final ExperimentConfig newMetaData, final ClientSession previousResults, final Set variantsForced, final boolean variantsForcedShowHotfixes, final FilterState filterState, final FlagHolder completionCallback) {
        this.manager = manager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResults = previousResults;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        final MetaMetaData current = this.manager.getCurrentRecord();
        // Accepted when there is no current record, its sequence is at most this one, it has no
        // owner, or its owner differs from Utils.getName2(); for example current 5 with task 7 is
        // accepted, while current 9 with task 7 is rejected only when owned by getName2().
        if (current == null || current.getHeader().getSequence() <= this.sequenceNumber || current.getOwner() == null || !Utils.getName2().equals(current.getOwner())) {
            this.manager.stateHolder.record(this.newMetaMetaData);
            StateSyncManager.applyConfigTransition(this.manager, this.newMetaData, this.previousResults, this.newMetaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState.withVersion(this.sequenceNumber));
            if (this.completionCallback != null) {
                this.completionCallback.run();
            }
        }
    }
}
