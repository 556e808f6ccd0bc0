/*
 * Relays state events to a ListHandler. Completion is passed straight through, a start resets the
 * handler and then refreshes it, and changes are filtered before handleChange.
 */
package com.apptimize;

class HandlerStateListener implements StateListener {
    final ListHandler handler;

    HandlerStateListener(ListHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(boolean anyChanged, ClientSession session) {
        handler.handleComplete(anyChanged, session);
    }

    @Override
    public void onStart() {
        this.handler.reset();
        this.handler.refresh();
    }

    @Override
    public void onChange(StateSnapshot previous, StateSnapshot current, SnapshotChange change) {
        // The cache is invalidated on any update to a non-null snapshot, even when the checks
        // below then drop the change.
        if (current != null) {
            if (change == SnapshotChange.UPDATED) {
                handler.entryCache.invalidate();
            }
        }

        if (current != null) {
            if (!current.isValid()) {
                return;
            }
        }
        // Restored changes and invalid non-null snapshots never reach handleChange, but a null
        // current snapshot still does.
        if (change == SnapshotChange.RESTORED) {
            return;
        }

        handler.handleChange(previous, current);
    }
}
