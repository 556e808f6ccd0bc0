/*
 * Overrides the combined decision with the targeting check alone. A Condition passes when all its
 * criteria are TRUE, a Variable when its own evaluation is TRUE, and a Trigger when any condition
 * is TRUE; every other node passes.
 */
package com.apptimize;

import java.util.List;

/** Targeting: conditions, variables and triggers evaluated against the state (unknown counts as no match). */
class FilterContext extends Filter {
    private final FilterState state;

    FilterContext(FilterState state) {
        this.state = state;
    }

    @Override
    boolean accept(TreeNode node) {
        if (node instanceof Condition) {
            return allTrue(((Condition) node).getCriteria());
        }
        if (node instanceof Variable) {
            return Boolean.TRUE.equals(((Variable) node).evaluate(state));
        }
        // A trigger with no conditions never matches, while a condition with no criteria always
        // does, because allTrue of an empty list is true.
        if (node instanceof Trigger) {
            for (Criterion criterion : ((Trigger) node).getConditions()) {
                if (Boolean.TRUE.equals(criterion.evaluate(state))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private boolean allTrue(List<Criterion> criteria) {
        for (Criterion criterion : criteria) {
            // A null result fails just like FALSE, because only Boolean.TRUE counts.
            if (!Boolean.TRUE.equals(criterion.evaluate(state))) {
                return false;
            }
        }
        return true;
    }
}
