/*
 * Task that loads the list handler's current PathUpdates into the manager's matcher, passes the
 * matcher to each presenter, forces an update when refreshNow is set, then flushes the manager.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;

/**
 * Loads the visual changes of the current experiments into the matcher and rematches every presenter.
 */
class RefreshTask extends FlagHolder {
    final PresenterManager manager;
    final boolean refreshNow;

    RefreshTask(PresenterManager manager, boolean refreshNow) {
        this.manager = manager;
        this.refreshNow = refreshNow;
    }

    @Override
    public void run() {
        List<PathUpdate> entries = manager.listHandler.getEntries();
        // A null entry list skips only this step; presenters are still rematched and flush still
        // runs.
        if (entries != null) {
            manager.matcher.applyUpdates(entries);
        }
        for (ViewBinding presenter : manager.getAllPresenters()) {
            presenter.updateMatcher(manager.matcher);
            if (refreshNow) {
                // Each presenter gets its own new, empty set.
                presenter.update(true, new HashSet<StateNode>());
            }
        }
        manager.flush();
    }
}
