/*
 * Appends each Variant it is handed to the caller's list and returns false for every node. It does
 * not visit children itself.
 */
package com.apptimize;

import java.util.List;

// Adds every Variant of the tree to the list
class VariantCollector implements NodeVisitor {
    final ExperimentConfig config;
    private final List<Variant> found;

    VariantCollector(ExperimentConfig config, List<Variant> found) {
        this.config = config;
        this.found = found;
    }

    @Override
    public boolean visit(TreeNode node) {
        if (node instanceof Variant) {
            found.add((Variant) node);
        }
        return false;
    }
}
