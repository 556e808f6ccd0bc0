/*
 * A visitor that appends each PathUpdate node it is shown to the caller's list in visit order,
 * ignoring other node types; the config field is never read here.
 */
package com.apptimize;

import java.util.List;

// Adds every PathUpdate of the tree to the list
class EntryCollector implements NodeVisitor {
    final ExperimentConfig config;
    private final List<PathUpdate> found;

    EntryCollector(ExperimentConfig config, List<PathUpdate> found) {
        this.config = config;
        this.found = found;
    }

    @Override
    public boolean visit(TreeNode node) {
        if (node instanceof PathUpdate) {
            found.add((PathUpdate) node);
        }
        return false;
    }
}
