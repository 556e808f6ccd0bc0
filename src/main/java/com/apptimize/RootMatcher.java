/*
 * Gathers names into a shared set: conditions the filter context accepts, and variables that the
 * context or the active filter accepts and that have at least one variant passing the next filter.
 * The three filters come in through the static setters and must be set before apply meets a
 * condition or variable.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Collects the names of the conditions and variables that apply (targeted, or with a forced or selected variant). */
class RootMatcher extends ChainedMatcher {
    final Set<String> names;
    private FilterContext context;
    private LongSetFilter active;
    private Filter next;

    RootMatcher(Set<String> names) {
        super(null, null);
        // A null set is replaced by a new empty one, so names can always be read afterwards.
        this.names = names != null ? names : new HashSet<String>();
    }

    @Override
    void apply(TreeNode node) {
        if (node instanceof Condition && context.accept(node)) {
            names.add(((Condition) node).getName());
        } else if (node instanceof Variable && (context.accept(node) || active.accept(node))) {
            for (Variant variant : ((Variable) node).getVariants()) {
                if (next.accept(variant)) {
                    names.add(((Variable) node).getName());
                    return;
                }
            }
        }
    }

    static FilterContext setContext(RootMatcher matcher, FilterContext context) {
        return matcher.context = context;
    }

    static LongSetFilter setActive(RootMatcher matcher, LongSetFilter active) {
        return matcher.active = active;
    }

    static Filter setNext(RootMatcher matcher, Filter next) {
        return matcher.next = next;
    }
}
