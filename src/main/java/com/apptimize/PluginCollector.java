package com.apptimize;

import java.util.List;

// Adds every VariantRecord of the tree to the list
class PluginCollector implements MatchContext {
    final ExperimentConfig config;
    private final List<VariantRecord> found;

    PluginCollector(ExperimentConfig config, List<VariantRecord> found) {
        this.config = config;
        this.found = found;
    }

    @Override
    public boolean visit(TreeNode node) {
        if (node instanceof VariantRecord) {
            found.add((VariantRecord) node);
        }
        return false;
    }
}
