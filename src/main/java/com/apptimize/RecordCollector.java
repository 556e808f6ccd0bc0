/*
 * Collector whose visit adds a node only when it is a VariantRecord.
 */
package com.apptimize;

import java.util.List;

// Adds every VariantRecord of the tree to the list
class RecordCollector implements NodeVisitor {
    final ExperimentConfig config;
    private final List<VariantRecord> found;

    RecordCollector(ExperimentConfig config, List<VariantRecord> found) {
        this.config = config;
        this.found = found;
    }

    @Override
    public boolean visit(TreeNode node) {
        if (node instanceof VariantRecord) {
            found.add((VariantRecord) node);
        }
        // Returns false and never visits children, so this visitor reaches only nodes the caller
        // hands it.
        return false;
    }
}
