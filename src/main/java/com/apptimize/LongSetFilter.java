package com.apptimize;

import java.util.Set;

/** Forced variants: a variant whose id is in the set, a variable that has one. */
class LongSetFilter extends Filter {
    private final Set<Long> ids;

    LongSetFilter(Set<Long> ids) {
        this.ids = ids;
    }

    @Override
    boolean accept(TreeNode node) {
        if (node instanceof Variant) {
            return ids.contains(((Variant) node).getExperimentId());
        }
        if (node instanceof Variable) {
            for (Variant variant : ((Variable) node).getVariants()) {
                if (accept(variant)) {
                    return true;
                }
            }
        }
        return false;
    }
}
