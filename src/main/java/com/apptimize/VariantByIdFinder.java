/*
 * Stores in the shared AtomicReference a Variant whose experiment id equals the target, unboxing
 * the Long to compare it. visit returns true only for that match. Any other node, or a variant
 * with no id, gives false.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Accepts the Variant with the given id and stores it in the result
class VariantByIdFinder implements NodeVisitor {
    final ExperimentConfig config;
    private final long id;
    private final AtomicReference result;

    VariantByIdFinder(ExperimentConfig config, long id, AtomicReference result) {
        this.config = config;
        this.id = id;
        this.result = result;
    }

    @Override
    public boolean visit(TreeNode node) {
        if (node instanceof Variant && ((Variant) node).getExperimentId() != null
                && ((Variant) node).getExperimentId() == id) {
            result.set(node);
            return true;
        }
        return false;
    }
}
